package com.raltanex.ajf.bitmap.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import app.calendar.JournalFiles;

/**
 * Shows one attached image full screen. "image_dir" is the dotted thumbnail path of the tapped
 * cell; the image itself is the same path without the dot, decoded no larger than the screen.
 */
public class ImageDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = JournalFiles.getPathWithoutDot(getIntent().getStringExtra("image_dir"));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BitmapFactory.Options options = JournalFiles.decodeImageBounds(path);
		options.inSampleSize = JournalFiles.calculateInSampleSize(options.outWidth, options.outHeight, dm.widthPixels, dm.heightPixels);
		options.inJustDecodeBounds = false;
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(JournalFiles.applyExifRotation(BitmapFactory.decodeFile(path, options), path));
		setContentView(imageView);
	}

}
