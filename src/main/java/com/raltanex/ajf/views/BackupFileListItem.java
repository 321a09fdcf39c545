/*
 * Binds a FileItem into a row inflated from a layout. setBackupFile looks up the name, date and
 * size TextViews, so it must run after inflation, and it keeps the item in the public backupFile
 * field.
 */
package com.raltanex.ajf.views;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.FileItem;

import com.raltanex.ajf.R;

/** Row of bu_list_item: shows a file's name, date and size */
public class BackupFileListItem extends LinearLayout {
	public FileItem backupFile;

	public BackupFileListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackupFile(FileItem backupFile) {
		this.backupFile = backupFile;
		((TextView) findViewById(R.id.bfi_name)).setText(backupFile.getName());
		((TextView) findViewById(R.id.bfi_date)).setText(backupFile.getModified());
		((TextView) findViewById(R.id.bfi_size)).setText(Formatter.formatShortFileSize(getContext(), backupFile.getLength()));
	}
}
