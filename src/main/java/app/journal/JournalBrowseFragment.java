/*
 * Lists the files in the shared export/import directory, newest first, and lets the user view or
 * delete one from a context menu opened by a plain tap. Buttons reload the list or load the
 * export, import or help fragment into the R.id.ei_fragment container, each under its own tag.
 * dismissBrowser uses those tags to close the child on top before closing this screen. The
 * selected file and the directory are static, so every instance shares them, and loadFiles refills
 * and returns the same files list each time.
 */
package app.journal;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.StorageUtils;
import app.model.FileItem;
import app.ui.adapters.FileListAdapter;

import com.raltanex.ajf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class JournalBrowseFragment extends ListFragment {

    /**
     * Cleared and refilled in place by loadFiles, which hands this same instance to the adapter.
     */
    public ArrayList<FileItem> files = new ArrayList<FileItem>();
    public FileListAdapter adapter;
    /**
     * Set by onListItemClick before the context menu opens and read by deleteSelected and
     * viewSelectedFile; nothing clears it after a delete.
     */
    public static FileItem selectedFile;
    /**
     * Read when the class loads; onResume fetches it again only while it is still null, and every
     * path here is this value with a bare file name appended.
     */
    public static String exportDir = JournalFiles.getExportImportPath();
    public TextView directoryView;

    /**
     * Returns quietly without a selection. The path is plain concatenation, so exportDir must end
     * with a separator to point inside the directory; on success the list is reloaded so the
     * deleted row disappears, otherwise a long toast reports the failure.
     */
    public final void deleteSelected() {
        if (selectedFile == null) {
            return;
        }
        if (JournalFiles.deleteFileSafely(exportDir + selectedFile.getName())) {
            adapter.setBackups(loadFiles());
            adapter.refresh();
            Toast.makeText(getActivity(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.file_failed_to_delete), Toast.LENGTH_LONG).show();
        }
    }

    public static void exportFromButton(JournalBrowseFragment fragment) {
        fragment.showExportFragment();
    }

    public static void helpFromButton(JournalBrowseFragment fragment) {
        fragment.showHelpFragment();
    }

    public static void importFromButton(JournalBrowseFragment fragment) {
        fragment.showImportFragment();
    }

    public static void refreshFromButton(JournalBrowseFragment fragment) {
        fragment.reloadFiles();
    }

    /**
     * Adds the export fragment when the container is empty and replaces whatever is shown
     * otherwise, so R.id.ei_fragment holds one child at a time; the tag is what dismissBrowser
     * searches for.
     */
    public final void showExportFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction;
        JournalExportFragment exporterFragment = new JournalExportFragment();
        if (fragmentManager.findFragmentById(R.id.ei_fragment) == null) {
            fragmentTransaction = fragmentManager.beginTransaction().add(R.id.ei_fragment, exporterFragment, "fabe");
        } else {
            fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.ei_fragment, exporterFragment, "fabe");
        }
        fragmentTransaction.commit();
    }

    /**
     * Shares the file as a FileProvider content URI with read permission granted to the receiver,
     * typed by StorageUtils.getMimeType from the name. Checking queryIntentActivities first avoids
     * the ActivityNotFoundException that startActivity throws when no app handles the type; a
     * toast is shown instead.
     */
    public final void viewSelectedFile() {
        Intent intent;
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.raltanex.ajf.provider", new File(exportDir + selectedFile.getName()));

        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, StorageUtils.getMimeType(selectedFile.getName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(getActivity().getPackageManager().queryIntentActivities(intent, 0).size()>0) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.file_viewer_missing), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same add-or-replace pattern as showExportFragment, under the tag dismissBrowser looks up for
     * the import screen.
     */
    public final void showImportFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction;
        JournalImportFragment importerFragment = new JournalImportFragment();
        if (fragmentManager.findFragmentById(R.id.ei_fragment) == null) {
            fragmentTransaction = fragmentManager.beginTransaction().add(R.id.ei_fragment, importerFragment, "fabi");
        } else {
            fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.ei_fragment, importerFragment, "fabi");
        }
        fragmentTransaction.commit();
    }

    public final void showHelpFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction;
        JournalHelpFragment helpFragment = new JournalHelpFragment();
        if (fragmentManager.findFragmentById(R.id.ei_fragment) == null) {
            fragmentTransaction = fragmentManager.beginTransaction().add(R.id.ei_fragment, helpFragment, "fabieh");
        } else {
            fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.ei_fragment, helpFragment, "fabieh");
        }
        fragmentTransaction.commit();
    }

    /**
     * Clears the list first, so a null directory or one that cannot be created yields an empty
     * list rather than stale rows; listFiles returns null for an unreadable path, which is treated
     * as empty.
     */
    public final ArrayList<FileItem> loadFiles() {
        files.clear();
        if(exportDir == null) {
            return files;
        }
        if(JournalFiles.pathExists(exportDir) == false) {
            if(JournalFiles.ensureDirectory(exportDir) == false) {
                Toast.makeText(getActivity(), getString(R.string.FAILED_TO_CREATE_DIR), Toast.LENGTH_SHORT).show();
                return files;
            }
        }
        File[] jfiles = new File(exportDir).listFiles();
        if(jfiles != null && jfiles.length > 0) {
            // Newest files first
            Arrays.sort(jfiles, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {
                    // The arguments are reversed (f2 before f1) so larger timestamps sort first: a
                    // file modified at 2000 ms comes before one at 1000 ms.
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
            for(int t = 0; t < jfiles.length; t++) {
                // Each row keeps the bare name, which is later used to rebuild the path, plus a
                // formatted modification time and the size in bytes.
                FileItem bitem = new FileItem(jfiles[t].getName(), DateUtil.formatDayOfWeekDateTime(jfiles[t].lastModified()), jfiles[t].length());
                files.add(bitem);
            }
        }
        return files;
    }

    /**
     * Closes only the first child found, checking export, then import, then help, so each call
     * peels off one layer; only when none of the three tags is present does it remove itself and
     * finish the host activity.
     */
    public void dismissBrowser() {
        JournalExportFragment exportFragment = (JournalExportFragment) getFragmentManager().findFragmentByTag("fabe");
        if(exportFragment != null) {
            exportFragment.dismissExporter();
        } else {
            JournalImportFragment importFragment = (JournalImportFragment) getFragmentManager().findFragmentByTag("fabi");
            if(importFragment != null) {
                importFragment.close();
            } else {
                JournalHelpFragment helpFragment = (JournalHelpFragment) getFragmentManager().findFragmentByTag("fabieh");
                if(helpFragment != null) {
                    helpFragment.closeFragment();
                } else {
                    getFragmentManager().beginTransaction().remove(this).commit();
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Uses adapter, so it must not run before onActivityCreated has built it.
     */
    public final void reloadFiles() {
        adapter.setBackups(loadFiles());
        adapter.refresh();
    }

    /**
     * Sets the title, shows the directory path, then wires each button to its static helper, which
     * forwards to the matching instance method.
     */
    public final void setupButtons() {
        getActivity().setTitle(getString(R.string.import_journal));
        directoryView = (TextView) getView().findViewById(R.id.jb_sddir);
        directoryView.setText(JournalFiles.getExportImportPath());
        Button refButton = (Button) getView().findViewById(R.id.jb_refresh);
        refButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFromButton(JournalBrowseFragment.this);
            }
        });
        Button expButton = (Button) getView().findViewById(R.id.jb_export);
        expButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportFromButton(JournalBrowseFragment.this);
            }
        });
        Button impButton = (Button) getView().findViewById(R.id.jb_import);
        impButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importFromButton(JournalBrowseFragment.this);
            }
        });
        Button helpButton = (Button) getView().findViewById(R.id.jb_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpFromButton(JournalBrowseFragment.this);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, before onResume runs reloadFiles, which depends on it.
        adapter = new FileListAdapter(getActivity(), loadFiles());
        setListAdapter(adapter);
        setupButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Ids 330 and 340 match the items added in onCreateContextMenu.
            case 330:
                viewSelectedFile();
                return true;
            case 340:
                deleteSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 330, 0, R.string.file_view);
        menu.add(0, 340, 0, R.string.delete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_browse, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Stores the tapped item for the menu actions and registers the row for a context menu.
        // Registering makes the view long-clickable, so long-click is turned back off and the menu
        // opens only from this tap, at once, through showContextMenuForChild.
        selectedFile = adapter.getItem(position);
        registerForContextMenu(v);
        v.setLongClickable(false);
        l.showContextMenuForChild(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the directory again if the class-load value was null, then reloads so files
        // added or removed while paused appear.
        if (exportDir == null) {
            exportDir = JournalFiles.getExportImportPath();
        }
        reloadFiles();
    }
}
