/*
 * Drives BRSelectorActivity's backup and restore end to end under Robolectric, with external
 * storage shadowed as mounted. setUp inserts two journals, starts the activity and finds its
 * BackupFragment by tag. Tests click buttons or call fragment methods, wait until the background
 * work posts a toast or dialog, then inspect the backup directory, the zip entries and the
 * databases. Toasts and dialogs are read from Robolectric's static latest-toast and latest-dialog
 * records, so a stale toast must be reset before waiting for the next one.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import app.calendar.JournalFiles;
import app.journal.BackupFragment;
import app.journal.RestoreFragment;
import app.model.Journal;

import com.raltanex.ajf.activities.BRSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    TJApplication app;
    BRSelectorActivity act;
    BackupFragment bf;

    @Before
    public void setUp() {
        // Set before the activity starts, so storage reads as mounted for everything that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (TJApplication) RuntimeEnvironment.getApplication();
        // Two journals make the expected row count of the database copy 2.
        addJournal("a");
        addJournal("b");
        act = Robolectric.setupActivity(BRSelectorActivity.class);
        bf = (BackupFragment) act.getFragmentManager().findFragmentByTag("fabb");
    }

    void addJournal(String title) {
        Journal j = new Journal("2024-01-02");
        j.setType("j");
        j.setTitle(title);
        j.setText(title);
        // The titles' hash codes, 97 and 98, give the two journals distinct timestamps.
        j.setTimestamp(title.hashCode());
        app.insertJournal(j, false);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 500);
    }

    /** Idles the main looper every 10 ms, at most tries times, until done holds. */
    static void waitFor(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs whatever the worker posted to the main looper, such as its toast, so
            // done can turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so running out of tries fails the test.
        assertTrue(done.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        // Sorted so tests can compare against a fixed list regardless of the order the entries are
        // stored in.
        Collections.sort(names);
        return names;
    }

    String backup() throws InterruptedException {
        act.findViewById(R.id.bu_backup).performClick();
        // The click starts the backup in the background, and its first toast marks the end.
        waitFor(() -> toast() != null);
        String text = toast();
        ShadowToast.reset();
        return text;
    }

    static File zip() {
        return new File(JournalFiles.getBackupZipDir()).listFiles()[0];
    }

    @Test
    public void backupZipsTheDatabaseCopy() throws Exception {
        assertEquals(act.getString(R.string.BACKUP_SUCCESS), backup());
        assertEquals(1, bf.adapter.getCount());
        // The zip's name carries a 12-digit stamp, while the database copy inside is aj_backup_1
        // under a /Backup/ path.
        assertTrue(bf.adapter.getItem(0).getName().matches("aj_backup_\\d{12}\\.zip"));
        assertEquals(List.of("/Backup/aj_backup_1"), entries(zip()));
        // The copy left in the backup directory opens as an SQLite database, and both rows in its
        // journals table show the data came along.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(JournalFiles.getBackupDir() + "aj_backup_1", null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(copy, "journals"));
        copy.close();
    }

    @Test
    public void restoreBringsBackADeletedJournal() throws Exception {
        backup();
        app.loadJournalsForDate("2024-01-02", null);
        // loadJournalsForDate fills dayJournals, and the first journal of the day is deleted from
        // there.
        app.deleteJournal(app.dayJournals.get(0).getId());
        act.findViewById(R.id.bu_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RestoreFragment rf = (RestoreFragment) act.getFragmentManager().findFragmentByTag("fabr");
        ListView list = rf.getListView();
        assertEquals("aj_backup_1", rf.adapter.getItem(0).getName());
        // Clicking a restore row opens a confirmation dialog, and its positive button starts the
        // restore.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String done = act.getString(R.string.RESTORE_EXIT_SUCCESS);
        // Success shows up as a dialog message rather than a toast, so the wait polls the latest
        // dialog.
        waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Restarting the application makes the count come from a fresh load after the restore.
        app.onTerminate();
        app.onCreate();
        app.loadJournalsForDate("2024-01-02", null);
        assertEquals(2, app.dayJournals.size());
    }

    static void restore(RestoreFragment rf, String name) {
        int i = 0;
        while (!rf.adapter.getItem(i).getName().equals(name))
            i++;
        ListView list = rf.getListView();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A folder in the backup list is refused and the database kept; a missing database is restored. */
    @Test
    public void restoreRefusesAFolderAndFillsAMissingDatabase() throws Exception {
        backup();
        // A folder in the backup directory is listed as a restore candidate alongside aj_backup_1.
        assertTrue(new File(JournalFiles.getBackupDir(), "aj_folder").mkdir());
        act.findViewById(R.id.bu_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RestoreFragment rf = (RestoreFragment) act.getFragmentManager().findFragmentByTag("fabr");
        // This is the live database file, checked for survival after the refused restore and for
        // its size after the real one.
        File db = new File(app.db.getPath());
        restore(rf, "aj_folder");
        waitFor(() -> toast() != null);
        assertEquals(act.getString(R.string.RESTORE_FAILED), toast());
        assertTrue(db.exists());

        assertTrue(db.delete());
        restore(rf, "aj_backup_1");
        String done = act.getString(R.string.RESTORE_EXIT_SUCCESS);
        waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Equal lengths show the backup copy was written where the database was missing.
        assertEquals(new File(JournalFiles.getBackupDir(), "aj_backup_1").length(), db.length());
    }

    @Test
    public void unzipAndDeleteAListedZip() throws Exception {
        backup();
        File copy = new File(JournalFiles.getBackupDir(), "aj_backup_1");
        assertTrue(copy.delete());
        ListView list = bf.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The item click selects the zip; menu item 32 then shows the confdialog confirmation,
        // whose positive button unzips it.
        bf.onContextItemSelected(new RoboMenuItem(32));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) act.getFragmentManager().findFragmentByTag("confdialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast() != null);
        assertEquals(act.getString(R.string.unzipped), toast());
        assertTrue(copy.exists());
        File zip = zip();
        // Menu item 33 deletes the selected zip straight away, without a dialog, and empties the
        // list.
        bf.onContextItemSelected(new RoboMenuItem(33));
        assertEquals(act.getString(R.string.file_deleted), toast());
        assertFalse(zip.exists());
        assertEquals(0, bf.adapter.getCount());
    }

    @Test
    public void helpOpensAndBackClosesLayerByLayer() {
        // Help adds a fragment tagged fabbrh; the first back press only removes it, and the second
        // finishes the activity.
        act.findViewById(R.id.bu_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(act.getFragmentManager().findFragmentByTag("fabbrh"));
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(act.getFragmentManager().findFragmentByTag("fabbrh"));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void nothingSelectedShowsFailure() throws Exception {
        // selectedEntry is static, so nulling it leaves startUnzip with nothing chosen.
        BackupFragment.selectedEntry = null;
        bf.startUnzip();
        waitFor(() -> toast() != null);
        assertEquals(act.getString(R.string.BACKUP_FAILED), toast());
        act.findViewById(R.id.bu_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        ((RestoreFragment) act.getFragmentManager().findFragmentByTag("fabr")).startRestore();
        waitFor(() -> toast() != null);
        assertEquals(act.getString(R.string.RESTORE_FAILED), toast());
    }

    @Test
    public void rotationKeepsFourCopiesNewestFirst() throws Exception {
        File dir = new File(JournalFiles.getBackupDir());
        for (int i = 0; i < 6; i++) {
            // Every existing file is aged a minute before each run, so modification times differ
            // even when runs finish within the same second.
            for (File f : dir.listFiles())
                f.setLastModified(f.lastModified() - 60000);
            assertEquals(1, bf.runBackup());
        }
        // Six runs leave four copies named 1 to 4. The loop below requires each lower number to be
        // newer, so number 1 is always the latest.
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[] {"aj_backup_1", "aj_backup_2", "aj_backup_3", "aj_backup_4"}, names);
        for (int i = 1; i < 4; i++)
            assertTrue(new File(dir, "aj_backup_" + i).lastModified() > new File(dir, "aj_backup_" + (i + 1)).lastModified());
    }

    @Test
    public void zipHoldsMediaOnlyWhenTicked() throws Exception {
        File media = new File(JournalFiles.getMediaDir(), "2024/I1.jpg");
        media.getParentFile().mkdirs();
        new FileOutputStream(media).close();
        ((CheckBox) act.findViewById(R.id.bu_include_cb)).setChecked(true);
        // Ticking the include box above adds the media files. Without it the zip holds only the
        // database copy, as in backupZipsTheDatabaseCopy.
        assertEquals(1, bf.runBackup());
        assertEquals(List.of("/Backup/aj_backup_1", "/Media/2024/I1.jpg"), entries(zip()));
    }
}
