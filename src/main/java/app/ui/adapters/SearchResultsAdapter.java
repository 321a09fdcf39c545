/*
 * Binds SearchResult rows to a list, caching each row's views in a ViewHolder tag and rebinding
 * them on every call. The result's type code picks the title colour, the type name and whether a
 * status is shown. For tasks, both the status text and the colour come from BackupImporter and
 * depend on status and time together.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.calendar.BackupImporter;
import app.calendar.DateUtil;

import app.model.SearchResult;

import com.raltanex.ajf.R;

import java.util.ArrayList;

	/**
	 * Each row shows a title, the localized time and a type name, plus a status for
	 * tasks only.
	 */
	public class SearchResultsAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<SearchResult> results;
		public LayoutInflater inflater;
		
		public SearchResultsAdapter(Context context, ArrayList<SearchResult> items) {
			this.context = context;
			this.results = items;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public SearchResult getItem(int position) {
			return (results == null ? null : results.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vItem = convertView;
			ViewHolder holder;
			
			if (vItem == null) {
				vItem = inflater.inflate(R.layout.tj_search_results_item, null);
				holder = new ViewHolder();
				holder.titleLabel = (TextView) vItem.findViewById(R.id.sr_title);
				holder.dateIdLabel = (TextView) vItem.findViewById(R.id.sr_dateid);
				holder.typeLabel = (TextView) vItem.findViewById(R.id.sr_type);
				holder.statusLabel = (TextView) vItem.findViewById(R.id.sr_status);
				vItem.setTag(holder);
				
			} else {
				holder = (ViewHolder) vItem.getTag();
			}
			
			SearchResult item =  results.get(position);
			holder.titleLabel.setText(item.title);
			// The time is formatted by DateUtil.formatTimeLocalized rather than shown as a raw
			// value.
			holder.dateIdLabel.setText(DateUtil.formatTimeLocalized(item.time));
			
			// 0: memo, 10: sticky note, 1/2/4/5: task, anything else: journal
			if(item.type == 0) {
				holder.titleLabel.setTextColor(0xfffff4b2);
				holder.typeLabel.setText(context.getString(R.string.type_memo));
				// Every branch sets statusLabel, so a recycled row that showed a task status is
				// cleared.
				holder.statusLabel.setText("");
				
			} else if(item.type == 10) {
				holder.titleLabel.setTextColor(0xfffff4b2);
				holder.typeLabel.setText(context.getString(R.string.type_sticky_note));
				holder.statusLabel.setText("");
				
			} else if(item.type == 1 || item.type == 2 || item.type == 4 || item.type == 5) {
				// Both colour and label depend on status and time, so two tasks with the same
				// status can look different by date.
				holder.titleLabel.setTextColor(BackupImporter.getStatusColor(context, item.status, item.time));
				holder.typeLabel.setText(context.getString(R.string.type_task));
				holder.statusLabel.setText(BackupImporter.getStatusText(context, item.status, item.time));
				
			} else {
				// Catches every type code not listed above, including any unexpected value, and
				// shows it as a journal.
				holder.titleLabel.setTextColor(0xffffd700);	// gold
				holder.typeLabel.setText(context.getString(R.string.type_journal));
				holder.statusLabel.setText("");
			}
					
			return vItem;
		}
		
		public static class ViewHolder {
			public TextView titleLabel;
			public TextView dateIdLabel;
			public TextView typeLabel;
			public TextView statusLabel;
		}
	}
