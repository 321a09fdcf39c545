/*
 * List adapter that shows FileItem backups through recycled BackupFileListItem views. It holds the
 * caller's list by reference, so changes made to that list appear after refresh(), while
 * setBackups swaps in a new list.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.FileItem;

import com.raltanex.ajf.R;
import com.raltanex.ajf.views.BackupFileListItem;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

	public ArrayList<FileItem> backups;
	public Context context;

	public FileListAdapter(Context context, ArrayList<FileItem> backups) {
		this.context = context;
		this.backups = backups;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return backups.size();
	}

	@Override
	public FileItem getItem(int position) {

		// Ids equal positions, so an id names a different file after the list changes.
		return backups == null ? null : backups.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of the inflated layout must be a BackupFileListItem or this cast throws.
		BackupFileListItem backupItem = (BackupFileListItem) (convertView != null ? convertView
				: View.inflate(context, R.layout.bu_list_item, null));
		backupItem.setBackupFile(backups.get(position));
		return backupItem;
	}

	public void setBackups(ArrayList<FileItem> backups) {
		this.backups = backups;
		notifyDataSetChanged();
	}

}
