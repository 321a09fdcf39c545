package app.image.loader;

import android.os.Build;

/**
 * Platform level checks used by the screens.
 */
public class SdkVersion {

	// action bar title
	public static boolean supportsTitle() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// ActivityOptions.makeScaleUpAnimation
	public static boolean hasActivityOptions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	// android.graphics.pdf.PdfDocument
	public static boolean supportsPdf() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	// Material pickers draw on the window background
	public static boolean needsLightBackground() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
