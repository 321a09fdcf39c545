/*
 * Shows one ImageView per Uri in a Gallery, each sized itemWidth by itemHeight and stretched with
 * FIT_XY. The item background is read once from the theme in the constructor and applied to every
 * view. getItem returns the position itself rather than the Uri.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import app.journal.core.Styleables;

public class GalleryAdapter extends BaseAdapter {
	public Context context;
	public Uri[] uris;
	public int itemWidth = 0;
	public int itemHeight = 0;
	public int itemBackground;
	
	public GalleryAdapter(Context context, Uri[] uris, int itemWidth, int itemHeight) {
		this.context = context;
		this.uris = uris;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		
		// Reads attribute index 0 of Styleables.MainGallery from the context's theme, or 0 if it
		// is unset; recycle hands the TypedArray back, as the platform requires after use.
		TypedArray ta = context.obtainStyledAttributes(Styleables.MainGallery);
		itemBackground = ta.getResourceId(0, 0);
		ta.recycle();
	}
	
	@Override
	public int getCount() {
		return uris.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iView = null;
		
		if (convertView == null) {
			iView = new ImageView(this.context);
			
			try {
				// Load errors, including OutOfMemoryError, are caught, so an image that cannot be
				// decoded leaves the cell without a picture instead of ending the app.
				iView.setImageURI(uris[position]);
				iView.setScaleType(ImageView.ScaleType.FIT_XY);
				iView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
			} catch (OutOfMemoryError omem) {
			} catch (Exception e) {
			}
			
		} else {
			iView = (ImageView) convertView;
			// A recycled view takes the image of its new position.
			try {
				iView.setImageURI(uris[position]);
			} catch (OutOfMemoryError omem) {
			}
		}
		
		// Applied on every call, to new and recycled views alike.
		iView.setBackgroundResource(itemBackground);
		
		return iView;
	}
}
