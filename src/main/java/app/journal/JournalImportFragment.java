/*
 * Lists journal exports and database backups from the export/import directory, newest first, and
 * lets the user import or delete one. Tapping a row opens a choice dialog whose list depends on
 * the file name prefix, and the choice reaches handleBackupChoice or handleOtherChoice through the
 * static bridges. Each import runs on a new thread that reads selectedPath and the application
 * object. When it finishes, the thread posts a Message with a status code in arg1 and a count in
 * arg2 to the static handler, which closes the progress dialog and shows a toast. setupViews must
 * run before any import, because it creates that handler.
 */
package app.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.BackupImporter;
import app.calendar.DateUtil;
import app.calendar.JournalDatabase;
import app.calendar.JournalFiles;
import app.model.FileItem;
import app.model.Journal;
import app.model.Task;
import app.ui.adapters.FileListAdapter;

import com.raltanex.ajf.R;
import com.raltanex.ajf.TJApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class JournalImportFragment extends ListFragment
{
    /**
     * Static copy of the hosting activity, set in onActivityCreated; ImportHandler is a static
     * class, so it uses this field as the Context for its toasts.
     */
    private static Activity             	activity;
    /**
     * Full path of the last tapped file, built in showItemMenu from journalDir and the row's name.
     * Import and delete both act on it; while it is still null, deleteSelectedFile does nothing.
     */
    private String                          selectedPath;
    /**
     * Directory that is scanned. It is set in the constructor and looked up again in onResume if
     * still null; while it is null, loadJournalFiles returns an empty list.
     */
    private String                          journalDir;
    private TJApplication                   app;
    private AlertDialog                     dialog;
    private FileListAdapter                 adapter;
    /**
     * Static so that ImportHandler (through dismissProgress) and onDestroy reach the same dialog
     * that importFromDb or importFromJournals opened.
     */
    private static ProgressDialog           progressDialog;
    private TextView                        sdDirText;
    private Button					        closeButton;
    private Button		                    refreshButton;
    private FileItem                        selectedItem;
    /**
     * One list reused by every scan: loadJournalFiles clears and refills it in place, so the
     * adapter is handed this same instance each time.
     */
    private ArrayList<FileItem> 			items = new ArrayList<>();
    /**
     * Created in setupViews; the worker threads fetch it through getHandler and post their result
     * to it.
     */
    private static Handler          		handler;

    public JournalImportFragment()
    {
        this.journalDir = JournalFiles.getExportImportPath();
    }

    /**
     * Static bridges that let the anonymous listeners, the worker threads and ImportHandler reach
     * this instance's private members.
     */
    public static void onBackupMenuChoice(JournalImportFragment frag, int item)
    {
        frag.handleBackupChoice(item);
    }

    public static void onOtherMenuChoice(JournalImportFragment frag, int item)
    {
        frag.handleOtherChoice(item);
    }

    public static String getSelectedPath(JournalImportFragment frag)
    {
        return frag.selectedPath;
    }

    public static TJApplication getApp(JournalImportFragment frag)
    {
        return frag.app;
    }

    public static Handler getHandler()
    {
        return handler;
    }

    public static void refreshListStatic(JournalImportFragment frag)
    {
        frag.refreshList();
    }

    public static void dismissProgressOf(JournalImportFragment frag)
    {
        frag.dismissProgress();
    }

    public void close()
    {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * On success, the directory is rescanned and the adapter refreshed so the deleted row
     * disappears. On failure the list is left as it was and a long toast is shown.
     */
    private void deleteSelectedFile()
    {
        if (selectedPath == null)
        {
            return;
        }
        if (JournalFiles.deleteFileSafely(selectedPath))
        {
            adapter.setBackups(loadJournalFiles());
            adapter.refresh();
            Toast.makeText(getActivity(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        }
        else
            {
            Toast.makeText(getActivity(), getString(R.string.file_failed_to_delete), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Closes the progress dialog opened by an import; ImportHandler calls it once a worker thread
     * reports back.
     */
    private void dismissProgress()
    {
        if (handler != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the tapped row as selectedItem and selectedPath, then shows a single-choice dialog.
     * Names starting with aj_backup_ get the database item list and all other names get the plain
     * one. Both handlers treat index 0 as import and index 1 as delete.
     */
    public void showItemMenu(int position)
    {
        selectedItem = adapter.getItem(position);
        selectedPath = journalDir + File.separator + selectedItem.getName();
        
        if (selectedItem.getName().startsWith("aj_backup_"))
        {
            dialog = new AlertDialog.Builder(getActivity())
            .setSingleChoiceItems(R.array.select_delete_or_import_items_db, -1,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int item)
                        {
                            dialog.dismiss();
                            JournalImportFragment.onBackupMenuChoice(JournalImportFragment.this, item);
                        }
                    })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
            {
                // Cancel only closes the dialog; selectedPath keeps the tapped file until the next
                // tap.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
            
            dialog.show();
        }
        else
            {
            dialog = new AlertDialog.Builder(getActivity())
            .setSingleChoiceItems(R.array.select_delete_or_import_items, -1,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int item)
                        {
                            dialog.dismiss();
                            JournalImportFragment.onOtherMenuChoice(JournalImportFragment.this, item);
                        }
                    })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
            
            dialog.show();
        }
    }

    /**
     * Opens the backup at selectedPath as a JournalDatabase on a new thread, then inserts its
     * journals and afterwards its tasks through the application object. The two insert counts are
     * summed: a positive sum gives status 3 with the sum in arg2, zero gives 5, and a negative sum
     * gives 4. Example: 2 journals and 3 tasks inserted give arg1 3 and arg2 5.
     */
    private void importFromDb()
    {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.journals_importing_from_db), true);
        new Thread()
        {
            public void run()
            {
                Message msg = new Message();
                try
                {
                    JournalDatabase db = new JournalDatabase(getSelectedPath(JournalImportFragment.this));
                    
                    ArrayList<Journal> journals = db.loadJournals();
                    int numJournals = getApp(JournalImportFragment.this).insertJournals(journals);
                    
                    ArrayList<Task> tasks = db.loadTasks();
                    int numTasks = getApp(JournalImportFragment.this).insertTasks(tasks);
                    
                    int imported = numJournals + numTasks;
                    if (imported > 0)
                    {
                        msg.arg1 = 3;
                        msg.arg2 = imported;
                    }
                    else if (imported == 0)
                    {
                        msg.arg1 = 5;
                        msg.arg2 = 0;
                    }
                    else
                    {
                        msg.arg1 = 4;
                        msg.arg2 = 0;
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including one thrown while opening the database, reports
                    // status 4; arg2 keeps the new Message's default of 0.
                    msg.arg1 = 4;
                }
                // The handler was created on the main thread in setupViews, so posting to it moves
                // the result back to where the toast and dialog can be shown.
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    /**
     * Hands the selected text export to BackupImporter.importFile on a new thread. A count of zero
     * or more is reported as status 3 with that count, so zero shows as a count of 0 rather than
     * the none message importFromDb sends. A negative count or an exception reports 4.
     */
    private void importFromJournals()
    {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.journals_importing), true);
        new Thread()
        {
            public void run()
            {
                Message msg = new Message();
                try
                {
                    int num = BackupImporter.importFile(getApp(JournalImportFragment.this),
                            getActivity().getBaseContext(),
                            getSelectedPath(JournalImportFragment.this));
                    if (num >= 0)
                    {
                        msg.arg1 = 3;
                        msg.arg2 = num;
                    }
                    else
                    {
                        msg.arg1 = 4;
                        msg.arg2 = 0;
                    }
                }
                catch (Exception e)
                {
                    msg.arg1 = 4;
                }
                getHandler().sendMessage(msg);
            }
        }.start();
    }

    /**
     * Rebuilds items from the files in journalDir that pass the name filter, sorted by
     * last-modified time. A missing directory is created first; if that fails, a toast is shown
     * and the empty list is returned.
     */
    private ArrayList<FileItem> loadJournalFiles()
    {
        items.clear();
        
        if (this.journalDir == null)
        {
            return items;
        }
        
        if (!JournalFiles.pathExists(this.journalDir))
        {
            if (JournalFiles.ensureDirectory(this.journalDir) == false)
            {
                Toast.makeText(getActivity(), getString(R.string.FAILED_TO_CREATE_DIR), Toast.LENGTH_SHORT).show();
                return items;
            }
        }
        
        File[] files = new File(this.journalDir).listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // Accepts formatted exports, which need both the mj_ prefix and the _formatted.txt
                // suffix, and anything with the aj_backup_ prefix. For example
                // mj_work_formatted.txt passes and mj_work.txt does not.
                return (name.startsWith("mj_") && name.endsWith("_formatted.txt")) || (name.startsWith("aj_backup_"));
            }
        });
        
        // listFiles returns null when the path cannot be listed; that case and an empty directory
        // both leave items empty.
        if (files != null && files.length > 0)
        {
            Arrays.sort(files, new Comparator<File>()
            {
                public int compare(File f1, File f2)
                {
                    // Comparing f2 against f1 puts newer files first: a file modified at 2000 ms
                    // sorts ahead of one at 1000 ms. Long.compareTo avoids the overflow that
                    // casting a difference of longs to int could cause.
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
            for (int i = 0; i < files.length; i++)
            {
                // Each row carries the file name, its modification time formatted with the day of
                // week, and its size in bytes.
                FileItem item = new FileItem(files[i].getName(),
                        DateUtil.formatDayOfWeekDateTime(files[i].lastModified()),
                        files[i].length());
                items.add(item);
            }
        }
        return items;
    }

    private void refreshList()
    {
        adapter.setBackups(loadJournalFiles());
        adapter.refresh();
    }

    /**
     * Stores the activity statically for ImportHandler and builds the adapter from a first scan.
     * setupViews runs last because it needs getView and creates the handler that imports post to.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        app = (TJApplication) getActivity().getApplication();
        adapter = new FileListAdapter(getActivity(), loadJournalFiles());
        setListAdapter(adapter);
        registerForContextMenu(getListView());
        setupViews();
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
    {
        super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // The progress dialog goes with this activity's window; an import still running then
        // ends with its toast alone.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.journal_import, container, false);
    }

    @Override
    public void onListItemClick(ListView p, View v, int position, long id)
    {
        super.onListItemClick(p, v, position, id);
        showItemMenu(position);
    }

    /**
     * Retries the export path if it was null at construction, then rescans so that files added
     * while the screen was away appear.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (journalDir == null)
        {
            journalDir = JournalFiles.getExportImportPath();
        }
        refreshList();
    }

    /**
     * Sets the title and the directory label, wires Close to finish the hosting activity and
     * Refresh to rescan, then creates the ImportHandler.
     */
    private void setupViews()
    {
        getActivity().setTitle(getString(R.string.import_journal));
        
        sdDirText = (TextView) (getView().findViewById(R.id.ji_sddir));
        sdDirText.setText(JournalFiles.getExportImportPath());

        closeButton = (Button) (getView().findViewById(R.id.ji_close));
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });

        refreshButton = (Button) (getView().findViewById(R.id.ji_refresh));
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                JournalImportFragment.refreshListStatic(JournalImportFragment.this);
            }
        });

        // Replaces the static handler, so import results go to the most recently set-up instance.
        handler = new ImportHandler(this);
    }

    /**
     * Dispatch for non-backup files: 0 imports through BackupImporter, 1 deletes, and any other
     * index is ignored.
     */
    private void handleOtherChoice(int item)
    {
        switch (item)
        {
            case 0:
                // Import
                this.importFromJournals();
                break;
            case 1:
                // Delete
                deleteSelectedFile();
                break;

        }
    }

    /**
     * Dispatch for aj_backup_ files: 0 imports through JournalDatabase, 1 deletes, and any other
     * index is ignored.
     */
    private void handleBackupChoice(int item)
    {
        switch (item)
        {
            case 0:
                this.importFromDb();
                break;
            case 1:
                this.deleteSelectedFile();
                break;
        }
    }

    /**
     * Turns a worker's Message into a toast on the looper it was created on. It holds the fragment
     * weakly, so a pending message does not keep a destroyed fragment reachable. If the reference
     * has been cleared, the message is dropped and no toast is shown.
     */
    public static class ImportHandler extends Handler
    {
        private final WeakReference<JournalImportFragment> fragRef;
        
        public ImportHandler(JournalImportFragment frag)
        {
            this.fragRef = new WeakReference<>(frag);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            Toast toast;
            // Only meaningful for status 3; the other statuses ignore it.
            int numImported = msg.arg2;
            JournalImportFragment frag = this.fragRef.get();
            if (frag != null)
            {
                JournalImportFragment.dismissProgressOf(frag);
                
                // arg1: 3 = imported, 4 = failed, 5 = nothing imported
                switch (msg.arg1)
                {
                    // Example: arg1 3 with arg2 5 shows 5, a space, then the journals_imported
                    // text.
                    case 3:
                        toast = Toast.makeText(activity,
                                numImported + " " + activity.getString(R.string.journals_imported), Toast.LENGTH_SHORT);
                        break;
                    case 5:
                        toast = Toast.makeText(activity, activity.getString(R.string.journals_imported_none),
                                Toast.LENGTH_SHORT);
                        break;
                    case 4:
                        toast = Toast.makeText(activity, activity.getString(R.string.journals_import_failed),
                                Toast.LENGTH_SHORT);
                        break;
                    // Any unknown code is also shown as a failure, but with the long duration.
                    default:
                        toast = Toast.makeText(activity, activity.getString(R.string.journals_import_failed),
                                Toast.LENGTH_LONG);
                }
                
                toast.show();
            }
        }
    }
}
