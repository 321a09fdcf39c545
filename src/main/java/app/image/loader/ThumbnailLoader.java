package app.image.loader;

import android.content.Context;

/**
 * Holds the thumbnail size and the placeholder image of a thumbnail grid.
 */
public class ThumbnailLoader {

	public Context context;
	public int imageSize;
	public int loadingImage;

	public ThumbnailLoader(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setImageSize(int size) {
		imageSize = size;
	}

}
