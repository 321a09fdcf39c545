package com.raltanex.ajf.bitmap.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view the attachment grids create for each cell.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

}
