package app.journal.core;

/**
 * Attribute sets read with obtainStyledAttributes.
 */
public class Styleables {
	// GalleryAdapter reads index 0 as the item background.
	public static final int[] MainGallery = { android.R.attr.galleryItemBackground };
}
