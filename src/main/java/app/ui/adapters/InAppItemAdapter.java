/*
 * List adapter that reads in-app purchase rows from a cursor into InAppItem objects and shows each
 * with its name, state label and formatted purchase date. The cursor is read in full and closed
 * when loaded, and rows are drawn through a cached ItemViewHolder.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.gallery.billing.PurchaseStates;
import app.calendar.DateUtil;
import app.calendar.PrefStore;
import app.gallery.model.InAppItem;

import com.raltanex.ajf.R;

import java.util.ArrayList;

public class InAppItemAdapter extends BaseAdapter {

	public ArrayList<InAppItem> items;
	public LayoutInflater inflater;

	/**
	 * The cursor passed in is consumed and closed here, so the caller must not use it afterwards.
	 */
	public InAppItemAdapter(Context context, Cursor cursor) {

		loadCursor(cursor);
		inflater = LayoutInflater.from(context);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public InAppItem getItem(int index) {
		return items == null ? null : items.get(index);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		ItemViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inapp_item_row, null);

			viewHolder = new ItemViewHolder();
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.ia_item_name);
			viewHolder.stateText = (TextView) convertView
					.findViewById(R.id.ia_item_state);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.ia_item_pdate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		InAppItem mItem = items.get(index);

		viewHolder.nameText.setText(mItem.name);
		// The stored integer code is mapped through PurchaseState.fromCode, and that state's
		// toString is the text shown.
		viewHolder.stateText.setText(PurchaseStates.PurchaseState
				.fromCode(mItem.state).toString());

		// The clock preference and date format are read again on every bind, so a changed setting
		// shows on the next redraw.
		boolean is12Hour = PrefStore.uses12HourClock();
		viewHolder.dateText.setText(is12Hour ? DateUtil.formatTime12With(
				PrefStore.getDateFormat(), mItem.date) : DateUtil
				.formatTime24With(PrefStore.getDateFormat(), mItem.date));

		return convertView;
	}

	/**
	 * Columns are read by index: 0 product id, 1 name, 2 state, 3 read and discarded, 4 date as a
	 * long. An empty cursor leaves items empty.
	 */
	public void loadCursor(Cursor cur) {

		// The existing list is cleared, not replaced, so loading a second time reuses the same
		// list object.
		if (items == null) {
			items = new ArrayList<InAppItem>();
		} else {
			items.clear();
		}

		InAppItem item;

		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			do {
				item = new InAppItem();
				item.setProductId(cur.getString(0));
				item.name = cur.getString(1);
				item.state = cur.getInt(2);
				cur.getString(3);
				item.date = cur.getLong(4);

				items.add(item);

			} while (cur.moveToNext());
		}
		cur.close();

	}

	public static class ItemViewHolder {
		public TextView nameText;
		public TextView stateText;
		public TextView dateText;
	}

}
