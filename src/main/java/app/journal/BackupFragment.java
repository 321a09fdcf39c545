package app.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltanex.ajf.R;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.StorageUtils;
import app.calendar.ZipHelper;
import app.model.FileItem;
import app.ui.adapters.FileListAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the zip backups in the backup dir, newest first. It creates new backups from the database
 * on a worker thread and offers unzip or delete for a picked entry. tempDir, backupDir, entries,
 * selectedEntry, progressDialog and handler are static, so every instance shares them, and so do
 * the static unzipSelectedBackup and the worker threads.
 */
public class BackupFragment extends ListFragment {

	public FileListAdapter adapter;

	public String journalDir; // database dir
	public static String tempDir;
	public static String backupDir;
	public String mediaDir;

	public TextView folderText, folderSizeText;

	public CheckBox includeCheckBox;

	/**
	 * loadEntries clears and refills this same list on each call and returns it.
	 */
	public static ArrayList<FileItem> entries = new ArrayList<FileItem>();
    private final ArrayList<FileItem> adapterItems = new ArrayList<FileItem>();

	public static FileItem selectedEntry;
	public static ProgressDialog progressDialog;
	
	/**
	 * Set in setupViews. The worker threads post their result code through it, so it must be set
	 * before startBackup or startUnzip runs.
	 */
	public static Handler handler = null;
	 
	/** Request code for the folder picker */
	static final int FOLDER_PICKER_CODE = 10; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The progress dialog goes with this activity's window.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.db_backup, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// runBackup adds the media dir to the archive when the include box is checked.
		mediaDir = JournalFiles.getMediaDir();
		journalDir = getActivity().getDatabasePath("anytimejournal.sqlite").getParent();
		// tempDir receives the plain database copy. backupDir receives the dated zip files that
		// the list shows.
		tempDir = JournalFiles.getBackupDir();
		backupDir = JournalFiles.getBackupZipDir();
		
		// ensure existence of dirs
		JournalFiles.ensureDirectory(mediaDir);
		JournalFiles.ensureDirectory(tempDir);
		JournalFiles.ensureDirectory(backupDir);
		
		// loadEntries reads tempDir and backupDir set above. If either is null it returns an empty
		// list.
		adapter = new FileListAdapter(getActivity(), loadEntries());		
		setListAdapter(adapter);
		setupViews();
	}  
	
	@Override 
	public void onResume() {
		super.onResume();
		
		// loadEntries lists nothing while backupDir is null, so it is filled in before reloading.
		if(backupDir == null) {
			backupDir = JournalFiles.getBackupZipDir();
		}
		
		adapter.setBackups(loadEntries());
		adapter.refresh();
	}
	
	/** When an item in the list is clicked */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) 
	{
		super.onListItemClick(parent, v, position, id);
		// Kept in a static field so deleteSelected and unzipSelectedBackup, which run after the
		// menu closes, act on this file.
		selectedEntry = adapter.getItem(position);
		// A plain click opens the context menu. The row is registered here and long click is
		// turned off on it.
		registerForContextMenu(v);
		v.setLongClickable(false);
		parent.showContextMenuForChild(v);
	}
	
	/** Creates a context menu for various operations on a selected file **/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_UNZIP, 0, R.string.unzip);
		menu.add(0, MENU_DELETE, 0, R.string.delete);
	}

	/* Common Menu Options */
	final static private int MENU_UNZIP = 32;
	/**
	 * Ids of the two context menu entries handled in onContextItemSelected.
	 */
	final static private int MENU_DELETE = 33;

	/** When the context menu is clicked for file operation choice **/
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case (MENU_UNZIP):
			confirmOverwrite();
			return true;
		case (MENU_DELETE):
			deleteSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Handles the result from the folder picker **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case (FOLDER_PICKER_CODE): {
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen path as a String in the "AFileSelected" extra. Any
				// other result code leaves the folder unchanged.
				String selectedFolder = (String) data
						.getSerializableExtra("AFileSelected");
				onFolderSelected(selectedFolder);
			}
		}
		}
	}

	/** Closes the open restore or help fragment, otherwise this fragment and its activity */
	public void closeFragment() {

		// The tags "fabr" and "fabbrh" must match those used in showRestoreFragment and
		// showHelpFragment. An open restore fragment is closed first, then help. Only when neither
		// is open is this fragment removed and the activity finished.
		RestoreFragment restoreFragment = (RestoreFragment) getFragmentManager().findFragmentByTag("fabr");

		if(restoreFragment != null) {
			restoreFragment.closeFragment();
		} else {
			HelpFragment helpFragment = (HelpFragment) getFragmentManager().findFragmentByTag("fabbrh");

			if(helpFragment != null) {
				helpFragment.closeFragment();
			} else {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.remove(this).commit();
				getActivity().finish();
			}
		}
	}
	
	/** List Entries **/
	public ArrayList<FileItem> loadEntries() {
		// Cleared first, so a failed directory check returns an empty list rather than stale
		// entries.
		entries.clear();

		if(tempDir != null && backupDir != null) {
			// create dir if it does not exist
			if (!JournalFiles.pathExists(tempDir)) {
				if (!JournalFiles.ensureDirectory(tempDir)) {
					// cannot create backup temp dir, inform user
					Toast.makeText(getActivity(),
							getString(R.string.FAILED_TO_CREATE_DIR),
							Toast.LENGTH_SHORT).show();
					return entries;
				}
			}
	
			// create dir if it does not exist
			if (!JournalFiles.pathExists(backupDir)) {
				if (!JournalFiles.ensureDirectory(backupDir)) {
					// cannot create backup dir, inform user
					Toast.makeText(getActivity(),
							getString(R.string.FAILED_TO_CREATE_DIR),
							Toast.LENGTH_SHORT).show();
					return entries;
				}
			}
				
			File dir = new File(backupDir);
			
			// Only aj_backup_<...>.zip files are listed. The plain copy aj_backup_0 has no .zip
			// suffix and never matches.
			FilenameFilter fnameFilter = new FilenameFilter() {
	            public boolean accept(File dir, String name) {
	                return (name.startsWith("aj_backup_") &&
                            name.endsWith(".zip"));
	            }
	        };
	
			// listFiles returns null if the dir cannot be read. That case is treated below as an
			// empty list.
			File[] files = dir.listFiles(fnameFilter);
	
			if(files != null && files.length > 0) {
				// newest first
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						// Descending by lastModified. For example, a file modified at 2000 ms
						// sorts before one at 1000 ms.
						return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
					}
				});
	
				FileItem item;
	
				for(int i = 0; i < files.length; i++) {
					item = new FileItem(files[i].getName(),
							DateUtil.formatDayOfWeekDateTime(files[i].lastModified()), files[i].length());
					entries.add(item);
				}
			}
		}

		return entries;
	}

	
	public void setupViews() {
		
		getActivity().setTitle(getString(R.string.BACKUP_DB));
		includeCheckBox = (CheckBox) getView().findViewById(R.id.bu_include_cb);
		// The listener does nothing. runBackup reads isChecked itself when the backup runs.
		includeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		folderText = (TextView) getView().findViewById(R.id.bu_folder);
		folderText.setText(backupDir);

		Button backupButton = (Button) getView().findViewById(R.id.bu_backup);
		backupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startBackup();
			}
		});

		Button restoreButton = (Button) getView().findViewById(R.id.bu_restore);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRestoreFragment();
			}
		});

		Button helpButton = (Button) getView().findViewById(R.id.bu_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelpFragment();
			}
		});

		// folder size
		folderSizeText = (TextView) getView().findViewById(R.id.bu_folder_size);
		folderSizeText.setText(getString(R.string.space_available) + " "
				+ StorageUtils.formatFreeSpace(backupDir) + " GB");

		// Replaced on each setup, so worker results reach the current fragment.
		handler = new BackupHandler(this);
	}

	/**
	 * Copies the database and zips it into the backup dir.
	 * Returns 1 on success, 2 on failure, 3 if storage is unavailable,
	 * 4 if zipping failed and 6 if the backup dir is not writable.
	 */
	public int runBackup() {
		File backupFile, dbFile;

		File jdir = new File(journalDir);
		File tempFolder = new File(tempDir);
		
		// check if sd card is mounted and we have write permission
		if (!JournalFiles.isStorageReadable() ||
            !JournalFiles.isStorageWritable()) {
			// we can't read or write to media
			// notify user we can't continue
			return 3;
		}

		// check if we can write to the backup dir
		try {
			// Writability is checked on the zip destination, not on tempDir.
			if (!(new File(BackupFragment.backupDir)).canWrite()) {
				return 6;
			}

			dbFile = new File(jdir, "anytimejournal.sqlite");
			backupFile = new File(tempFolder, "aj_backup_0");

			// With no database file this returns 1 without writing a zip.
			if (dbFile.exists()) {
				JournalFiles.copyFile(dbFile, backupFile);
			} else {
				// if there is no database, there is no backup
				// but that should not be an error
				return 1;
			}

			// rotate backup copies
			JournalFiles.rotateBackups(tempDir);
			
			// Named aj_backup_<compact now>.zip, which matches the loadEntries filter, so the new
			// file appears in the list.
			String destFilePath = BackupFragment.backupDir + File.separator +
                    "aj_backup_" + DateUtil.getNowCompact() +
                    ".zip";
			String[] paths = null;
			
			// should we also include pictures and audio
			if (includeCheckBox.isChecked()) {
				// zip dir, with pictures, audio
				paths = StorageUtils.buildPathList(tempDir, mediaDir);
			} else {
				// only backup this dir
				paths = StorageUtils.buildPathList(tempDir, null);
			}

			ZipHelper zh = new ZipHelper(paths, destFilePath, BackupFragment.backupDir);
			boolean res = zh.zip(paths, destFilePath);
			
			// 4 only when zip reports false. Any exception, including one from copyFile or
			// rotateBackups, gives 2.
			if(!res) {
				return 4;
			}
		} catch (Exception e) {
			// if this exception occurs, then the backup file was not created
			return 2;
		}

		return 1;
	}

	/** Starts the backup on a background thread */
	public void startBackup() {
		// initate progress dlg
		BackupFragment.progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.backing_up),
				true);

		// start thread
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					// An exception escaping runBackup is also reported as 2. The handler dismisses
					// the progress dialog for every code.
					msg.arg1 = runBackup();
				} catch (Exception e) {
					msg.arg1 = 2;
				}

				BackupFragment.getHandler().sendMessage(msg);
			}
		}.start();
	}

	// Define the Handler that receives messages from the thread and update the progress
	public static class BackupHandler extends Handler {
	     /**
	      * Held weakly so a pending message does not keep a destroyed fragment alive. If the
	      * fragment is gone, the message is dropped.
	      */
	     public final WeakReference<BackupFragment> fragmentRef;
	
	     public BackupHandler(BackupFragment fragment) {
	         this.fragmentRef = new WeakReference<BackupFragment>(fragment);
	     }
	     @Override
	     public void handleMessage(Message msg) {
	    	BackupFragment fragment = fragmentRef.get();
	         if (fragment != null) {
	        	// Dismisses progress and reloads the list for every result, before the toast.
	        	fragment.onBackupFinished();
	 			int errmsg = R.string.BACKUP_FAILED;

	 			// 1 comes from runBackup, 7 from unzipSelectedBackup. 2, 4, 5, 6 and any other
	 			// value show the generic BACKUP_FAILED text.
	 			switch(msg.arg1) { 
 				case 1: // backup ok
 					getAdapter(fragment).notifyDataSetChanged();
 					errmsg = R.string.BACKUP_SUCCESS;
 	 				showToast(fragment.getActivity(), errmsg);
 					break;
 					
 				case 3: // storage unavailable
                    errmsg = R.string.SDCARD_UNAVAIL;
                    showToast(fragment.getActivity(), errmsg);
 					break;

 				case 7: // unzip ok
                    errmsg = R.string.unzipped;
                    showToast(fragment.getActivity(), errmsg);
 					break;
 					
 				default:
 	 				showToast(fragment.getActivity(), errmsg);
 					break;
 				}			 
	         }			
	     }
	}
	
	/**
	 * Convenience method for 
	 *  toast
	 */
	public static void showToast(Context context, int rID) {
		Toast.makeText(context,
                context.getString(rID), 
				Toast.LENGTH_LONG).show();		
	}
	
	// Accessor for the adapter, used by the handler
	private static FileListAdapter getAdapter(BackupFragment fragment) {
		return fragment.adapter;
	}
	
	private static Handler getHandler() {
		return BackupFragment.handler;
	}
	
	/** Called when backup or unzip is done */
	public void onBackupFinished() {
		// The dialog is dismissed only once setupViews has created the handler.
		if (BackupFragment.getHandler() != null)
			progressDialog.dismiss();

		adapter.setBackups(loadEntries());
		adapter.refresh();
	}

	/** Show the backup info fragment */
	public void showHelpFragment() {

		HelpFragment fragment = new HelpFragment();
		FragmentTransaction fragmentTransaction = null;

		if(getFragmentManager().findFragmentById(R.id.brr_fragment) == null) {
			fragmentTransaction = (getFragmentManager().beginTransaction())
					.add(R.id.brr_fragment, fragment, "fabbrh");
		} else {
			fragmentTransaction = (getFragmentManager().beginTransaction())
					.replace(R.id.brr_fragment, fragment, "fabbrh");
		}

		fragmentTransaction.commit();
	}

	/** Show the restore fragment */
	public void showRestoreFragment() {

		RestoreFragment fragment = new RestoreFragment();
		FragmentTransaction fragmentTransaction = null;

		if(getFragmentManager().findFragmentById(R.id.brr_fragment) == null) {
			fragmentTransaction = (getFragmentManager().beginTransaction())
					.add(R.id.brr_fragment, fragment, "fabr");
		} else {
			fragmentTransaction = (getFragmentManager().beginTransaction())
					.replace(R.id.brr_fragment, fragment, "fabr");
		}

		fragmentTransaction.commit();
	}

	/** Deletes selected backup **/
	public void deleteSelected() {
		
		if(selectedEntry == null) {
		  return;	
		}
		
		// A failure stays on screen longer.
		int duration = Toast.LENGTH_SHORT;	
		int msg = R.string.file_deleted;
		
		// Deletes by name inside the current backupDir. The list is reloaded only when the delete
		// succeeds.
		if(JournalFiles.deleteFileSafely(BackupFragment.backupDir + File.separator 
				                         + selectedEntry.getName())) {
			adapter.setBackups(loadEntries());
			adapter.refresh();
		} else {
			duration = Toast.LENGTH_LONG;
			msg = R.string.file_failed_to_delete;
		}
	
		Toast.makeText(getActivity(),
				getString(msg), 
				duration).show();	
	}

	/**
	 * Unzip the selected backup.
	 * Returns 7 on success, 5 on failure, 3 if storage is unavailable
	 * and 6 if the backup dir is not writable.
	 */
	public static int unzipSelectedBackup() {
		// Static because the worker thread calls it. It reads the static backupDir and
		// selectedEntry. It starts at 5, so an exception or a false unzip result returns failure.
		int success = 5; // failure

		// check if sd card is mounted and we have write permission
		if (!JournalFiles.isStorageReadable() ||
            !JournalFiles.isStorageWritable()) {
			// we can't read or write to media
			// notify user we can't continue
			return 3;
		}

		// check if we can write to the backup dir
		try {
			if (!(new File(BackupFragment.backupDir)).canWrite()) {
				return 6;
			}

			String zipPath = BackupFragment.backupDir + File.separator + selectedEntry.getName();
            ZipHelper zh = new ZipHelper(null, zipPath, BackupFragment.backupDir);
            // Extracts into getMemoJournalDir, not into the database dir.
            if(zh.unzip(zipPath, JournalFiles.getMemoJournalDir())) {
				success = 7;
            }
		} catch (Exception e) {
		}

		return success;
	}
	
	/** Unzip dialog **/
	public static class OverwriteConfirmDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.confirm_overwrite);
			builder.setMessage(R.string.confirm_overwrite_message);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							OverwriteConfirmDialog.this.dismiss();
						}
					});

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// restore backup
							BackupFragment backupFragment = (BackupFragment) getFragmentManager()
									.findFragmentByTag("fabb");

							backupFragment.startUnzip();
						}
					});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}
	
	/** Call the dialog for overwrite */
	public void confirmOverwrite() {
		DialogFragment newFragment = new OverwriteConfirmDialog();
		// Shown through the activity's fragment manager. Its OK button calls startUnzip.
		newFragment.show(getActivity().getFragmentManager(), "confdialog");
	}

	/** Initializes unzip */
	public void startUnzip() {
		
		// initate progress dlg
		BackupFragment.progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.unzipping),
				true);

		// start thread
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					// arg1 is 7, 5, 3 or 6. The handler shows "unzipped" only for 7.
					msg.arg1 = unzipSelectedBackup();
				} catch (Exception e) {
					msg.arg1 = 5;
				}

				BackupFragment.getHandler().sendMessage(msg);
			}
		}.start();
	}
	
	/** Applies the folder chosen in the folder picker **/
	public void onFolderSelected(String folder) {
		// A null path leaves the folder and free-space text as they are. The new folder lives only
		// in the static field, so later backups, deletes and unzips use it until onActivityCreated
		// resets it.
		if (folder != null) {
			// we set the textview with the folder
			folderText.setText(folder);

			// also change our preference
			BackupFragment.backupDir = folder;

			// free space in folder
			folderSizeText.setText(getString(R.string.space_available) + " "
					+ StorageUtils.formatFreeSpace(BackupFragment.backupDir)
					+ " GB");
		}
	}
}
