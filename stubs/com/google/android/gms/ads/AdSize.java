// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), which is not
// served: an ad service. "m" is the name the app's code uses; a 320x50 banner.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize m = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
