/*
 * Lists the files in the folder that JournalFiles.getBackupDir returns, newest first, which is the
 * same folder BackupFragment copies the database into before zipping. Tapping a file asks for
 * confirmation; confirming starts a worker thread whose runRestore deletes the live database and
 * copies the chosen file in its place. The result code travels as Message.arg1 to the static
 * handler, a RestoreHandler that dismisses the shared progress dialog and shows a failure toast or
 * a success dialog whose OK ends the process. setupViews must run before a restore starts, because
 * it assigns the handler the worker posts to.
 */
package app.journal;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.raltanex.ajf.R;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.model.FileItem;
import app.ui.adapters.FileListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** Fragment for restoring databases */
public class RestoreFragment extends ListFragment {

    /**
     * Built in onActivityCreated around the list that loadEntries returns; refreshList later
     * passes that same list, refilled, to setBackups.
     */
    public FileListAdapter adapter;
    /**
     * One list is reused: loadEntries clears and refills it instead of allocating a new one.
     */
    public ArrayList<FileItem> entries = new ArrayList<FileItem>();
    /**
     * Held in a field so the negative button can cancel it through getConfirmDialog.
     */
    public AlertDialog confirmDialog;

    /**
     * Parent folder of the database file, resolved through getDatabasePath.
     */
    public String journalDir;
    public String backupDir;
    /**
     * Set on a tap and read by runRestore on the worker thread; stays null until a row is tapped.
     */
    public FileItem selectedEntry;

    /* progress */
    public static ProgressDialog progressDialog;

    /**
     * Static and reassigned in each setupViews, so it belongs to the newest instance.
     */
    public static Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.db_restore, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.backupDir = JournalFiles.getBackupDir();
        this.journalDir = getActivity().getDatabasePath("anytimejournal.sqlite").getParent();

        adapter = new FileListAdapter(getActivity(), loadEntries());
        setListAdapter(adapter);
        registerForContextMenu(getListView());
        setupViews();
    }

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
    public void onResume() {
        super.onResume();

        // Both paths are resolved again on each resume, so the list also shows copies made while
        // this fragment was paused.
        this.backupDir = JournalFiles.getBackupDir();
        this.journalDir = getActivity().getDatabasePath("anytimejournal.sqlite").getParent();

        refreshList();
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);

        this.selectedEntry = adapter.getItem(position);
        confirmRestore();
    }

    /**
     * Close the fragment
     */
    public void closeFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this).commit();
    }

    // source to destination; false when the copy failed
    public boolean copyFile(File src, File dst) {
        FileInputStream fromFileStream = null;
        FileOutputStream toFileStream = null;

        FileChannel fromChannel = null;

        FileChannel toChannel = null;

        try {

            fromFileStream = new FileInputStream(src);
            fromChannel = fromFileStream.getChannel();

            // FileOutputStream creates the destination or truncates an existing one before the
            // transfer.
            toFileStream = new FileOutputStream(dst);
            toChannel = toFileStream.getChannel();

            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                if (toChannel != null) {
                    toChannel.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the restore on a background thread
     */
    public void startRestore() {
        // Indeterminate progress dialog; the handler dismisses it once runRestore has answered.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.restoring),
                true);

        // start thread
        new Thread() {
            public void run() {
                Message msg = new Message();

                try {
                    // Any exception from runRestore is reported as 2, the same code as an ordinary
                    // failure.
                    msg.arg1 = runRestore();
                } catch (Exception e) {
                    // This is only going to happen if we failed to restore
                    // database from sdcard
                    msg.arg1 = 2;
                }

                // The message is posted to the handler's thread, where it was created in
                // setupViews.
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    /**
     * Returns 1 on success, 2 on failure
     */
    public int runRestore() {
        File databaseFile;
        File backupFile;

        // No tapped row means nothing to restore, reported as failure.
        if (selectedEntry == null)
            return 2;

        File df = new File(journalDir);
        File bf = new File(backupDir);

        // check if sd card is mounted and we have write permission
        if ((!JournalFiles.isStorageReadable()) ||
                (!JournalFiles.isStorageWritable())) {
            // we can't read or write to media
            // notify user we can't continue
            return 2;
        }

        databaseFile = new File(df, "anytimejournal.sqlite");
        // The chosen name is resolved inside backupDir.
        backupFile = new File(bf, selectedEntry.getName());

        // A folder or unreadable entry is refused before the database is deleted.
        if (!backupFile.isFile() || !backupFile.canRead())
            return 2;

        // delete database if it exists.
        if (databaseFile.exists()) {
            // The result of delete is not checked; even if it fails, copyFile still overwrites the
            // file, since FileOutputStream truncates it.
            databaseFile.delete();
        }
        // Copied also where no database file exists yet.
        if (!copyFile(backupFile, databaseFile))
            return 2;

        return 1;
    }

    // Define the Handler that receives messages from the thread and update the progress
    public static class RestoreHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the fragment alive; if it has been
         * collected, the message is dropped.
         */
        public final WeakReference<RestoreFragment> fragmentRef;

        public RestoreHandler(RestoreFragment fragment) {
            this.fragmentRef = new WeakReference<RestoreFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RestoreFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The progress dialog is dismissed first, whatever the result.
                triggerDismissProgress(fragment);

                // Any code other than 1 counts as failure; runRestore only returns 1 or 2.
                if (msg.arg1 != 1) {
                    Toast.makeText(fragment.getActivity(),
                            fragment.getActivity().getString(R.string.RESTORE_FAILED),
                            Toast.LENGTH_LONG).show();
                } else {
                    triggerShowSuccess(fragment);
                }
            }
        }
    }

    /**
     * Reloads the list of backups
     */
    public void refreshList() {
        adapter.setBackups(loadEntries());
        adapter.refresh();
    }

    /**
     * Asks the user to confirm the restore
     */
    public void confirmRestore() {
        // Cancel closes the dialog and keeps the database; Restore starts the worker thread
        // through triggerRestore.
        confirmDialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.restore_db_confirm_title)
                .setMessage(R.string.restore_db_confirm_message).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getConfirmDialog(RestoreFragment.this).cancel();
                            }
                        }).setPositiveButton(R.string.restore,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // restore backup

                                triggerRestore(RestoreFragment.this);
                            }
                        }).create();

        confirmDialog.show();
    }

    public void setupViews() {
        getActivity().setTitle(getString(R.string.RESTORE_DB));
        Button refreshButton = (Button) getView().findViewById(R.id.rs_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reloads the folder listing without leaving the screen.
                triggerRefresh(RestoreFragment.this);
            }
        });

        Button cancelButton = (Button) getView().findViewById(R.id.rs_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes the whole activity, not only this fragment.
                getActivity().finish();
            }
        });

        // Must be assigned before startRestore runs, since the worker thread reads it through
        // getHandler.
        handler = new RestoreHandler(this);
    }

    /**
     * List Entries
     */
    public ArrayList<FileItem> loadEntries() {
        // Cleared before returning, so the early returns below hand back an empty list.
        entries.clear();

        if (this.backupDir == null) {
            return entries;
        }

        // create dir if it does not exist
        if (!JournalFiles.pathExists(this.backupDir)) {
            if (!JournalFiles.ensureDirectory(this.backupDir)) {
                // cannot create backup dir, inform user
                Toast.makeText(getActivity(),
                        getString(R.string.FAILED_TO_CREATE_DIR),
                        Toast.LENGTH_SHORT).show();
                return entries;
            }
        }

        File dir = new File(this.backupDir);
        // Unfiltered, so every entry in the folder is listed, folders included; runRestore refuses
        // anything that is not a readable file.
        File[] files = dir.listFiles();

        if (files != null && files.length > 0) {
            // newest first
            Arrays.sort(files, new Comparator<File>() {
                // Reversed order: with f1 from 100 and f2 from 200, 200 compared to 100 is
                // positive, so f1 sorts after f2 and newest comes first.
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });

            FileItem item;

            for (int i = 0; i < files.length; i++) {
                item = new FileItem(files[i].getName(),
                        DateUtil.formatDayOfWeekDateTime(files[i].lastModified()), files[i].length());
                entries.add(item);
            }
        }
        return entries;
    }

    /**
     * Not cancelable, so OK is the only way to close it, and OK ends the process.
     */
    public void showRestoreSuccess() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getActivity().getString(R.string.RESTORE_EXIT_SUCCESS));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        triggerExit(RestoreFragment.this);
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    public void dismissProgress() {
        // The dialog is dismissed only once setupViews has assigned a handler.
        if (handler != null)
            progressDialog.dismiss();
    }

    /**
     * These static helpers reach instance methods from the anonymous listeners and from the static
     * RestoreHandler.
     */
    private static void triggerShowSuccess(RestoreFragment rf) {
        rf.showRestoreSuccess();
    }

    private static void triggerDismissProgress(RestoreFragment rf) {
        rf.dismissProgress();
    }

    private static void triggerRefresh(RestoreFragment rf) {
        rf.refreshList();
    }

    /** Exits the app */
    public void exitApp() {
        // The activity is finished, then the process is killed outright, so the next launch opens
        // the restored database in a new process.
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private static void triggerExit(RestoreFragment rf) {
        rf.exitApp();
    }

    private static AlertDialog getConfirmDialog(RestoreFragment rf) {
        return rf.confirmDialog;
    }

    private static void triggerRestore(RestoreFragment rf) {
        rf.startRestore();
    }

    /**
     * Read by the worker thread at send time, so it gets whichever instance last ran setupViews.
     */
    private static Handler getHandler() {
        return RestoreFragment.handler;
    }
}
