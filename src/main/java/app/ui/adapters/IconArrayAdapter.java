/*
 * Dialog-item adapter that draws one icon beside each option, pairing options and icon ids by
 * position.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> {

	public List<Integer> iconIds;

	public IconArrayAdapter(Context context, String[] options,
			Integer[] iconIds) {
		super(context, android.R.layout.select_dialog_item, options);

		// Arrays.asList wraps the array, so iconIds must have at least as many entries as options.
		this.iconIds = Arrays.asList(iconIds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		TextView textView = (TextView) view.findViewById(android.R.id.text1);

		// This left padding is in pixels and is set again on every bind, replacing the layout's
		// own padding.
		view.setPadding(250, 0, 0, 0);

		// The icon goes at the start edge; the 0 arguments mean no drawable on the other three
		// sides.
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
				iconIds.get(position), 0, 0, 0);

		return view;
	}

}
