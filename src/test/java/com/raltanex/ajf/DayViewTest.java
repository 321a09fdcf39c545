/*
 * Robolectric tests of the day list and the single-journal screen. Each test starts from two
 * journals and a memo task stored for today, plus two 40x30 PNGs in the first journal's media
 * folder. Helpers open the month view, today's day list or a journal view, then idle the main
 * looper so work posted during setup has run before the asserts. The tests follow the user's path
 * from a month cell to the day list, then on to a journal, its editor, its image viewer, share and
 * delete. At each step they check what the screen shows and which intent it starts.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.model.Category;
import app.model.Journal;
import app.model.Task;
import app.ui.adapters.JournalListAdapter;

import com.raltanex.ajf.activities.MemoActivity;
import com.raltanex.ajf.activities.WriteJournalActivity;
import com.raltanex.ajf.bitmap.ui.ImageDetailActivity;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DayViewTest {
    /**
     * Every entry is stored under today's date, so today's cell in the current month holds all of
     * them.
     */
    static final String D = DateUtil.getTodayDate();
    TJApplication app;
    /**
     * The first journal. Its type gives the media folder that setUp fills with images.
     */
    Journal photo;
    String mediaDir;

    @Before
    public void setUp() throws Exception {
        FileProviderReset.clear();
        app = (TJApplication) RuntimeEnvironment.getApplication();
        // Preferences are loaded before any screen reads them. dayListsTheRowsOfTheLabel loads
        // them again after changing the category settings.
        PrefStore.loadAllPrefs(app);
        photo = addJournal("Beach", "10:00", "0305_101010", "Work");
        addJournal("Notes", "11:00", "0305_111111", "Home");
        addTask(0, "09:00", "Buy milk", "Home");
        // The journal's image folder is buildMediaPath's result with the media folder and a slash
        // appended, so file names can be added directly.
        mediaDir = JournalFiles.buildMediaPath(D, photo.getMediaFolder()) + photo.getMediaFolder() + "/";
        new File(mediaDir).mkdirs();
        // Two identical images are written, one with a leading dot. The tests expect one image in
        // the journal's grid and an attachment ending in /I1.png, so only the undotted file is
        // shown.
        for (String n : new String[]{"I1.png", ".I1.png"})
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(mediaDir + n));
    }

    /**
     * Stores a journal for today with text "<title> text" and address "Harbour". It returns the
     * journal so tests can compare ids.
     */
    Journal addJournal(String title, String time, String type, String cat) {
        Journal j = new Journal(D);
        j.setType(type); j.setTitle(title); j.setText(title + " text"); j.setTime(time); j.setCat(cat); j.setAddress("Harbour");
        app.insertJournal(j, false);
        return j;
    }

    /**
     * Type 0 shows as a memo row and type 1 as a task row. A type 10 task stays out of the day
     * list once a default label is set.
     */
    void addTask(int type, String time, String name, String cat) {
        Task t = new Task();
        t.setType(type); t.setDateId(D); t.setTime(time); t.setName(name); t.setCat(cat);
        app.insertTask(t, false);
    }

    /**
     * Runs everything queued on the paused main looper, such as loads that the activities post
     * during setup.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    ActivityController<MonthlyActivity> month() {
        ActivityController<MonthlyActivity> c = Robolectric.buildActivity(MonthlyActivity.class).setup();
        idle();
        return c;
    }

    /**
     * Scans the static month list from 0 until it reaches today's cell. A month view must already
     * be set up so the list holds the current month, and today must be in it.
     */
    static int cell() {
        for (int p = 0; ; p++) if (D.equals(MonthlyActivity.days.get(p).dateId)) return p;
    }

    /**
     * Opens the day list the same way a cell tap does, passing today in the "ADateId" extra.
     */
    ActivityController<ViewJournalsActivity> day() {
        ActivityController<ViewJournalsActivity> c = Robolectric.buildActivity(ViewJournalsActivity.class,
                new Intent(app, ViewJournalsActivity.class).putExtra("ADateId", D)).setup();
        idle();
        return c;
    }

    /**
     * Returns titles in the order the day grid's adapter holds them. Memo and task rows report
     * their name as the title.
     */
    static List<String> titles(ViewJournalsActivity a) {
        List<String> r = new ArrayList<>();
        JournalListAdapter shown = (JournalListAdapter) ((GridView) a.findViewById(R.id.main_app_gridview)).getAdapter();
        for (int i = 0; i < shown.getCount(); i++) r.add(shown.getItem(i).getTitle());
        return r;
    }

    /**
     * Opens one journal, passed as the serializable "AJournal" extra.
     */
    ViewJournalActivity view(Journal j) {
        ViewJournalActivity a = Robolectric.buildActivity(ViewJournalActivity.class,
                new Intent(app, ViewJournalActivity.class).putExtra("AJournal", j)).setup().get();
        idle();
        return a;
    }

    /**
     * Finds a stored entry for today by title, or returns null if none matches. The entries are
     * read with a null category.
     */
    Journal listed(String title) {
        for (Journal j : app.getEntriesForDate(D, null)) if (j.getTitle().equals(title)) return j;
        return null;
    }

    @Test
    public void dayListsItsJournalsAndMemo() {
        MonthlyActivity m = month().get();
        GridView cal = m.findViewById(R.id.cal_grid);
        // The click needs a row view from the adapter and today's position. The month activity
        // then starts the day list, which is built here from that recorded intent.
        cal.performItemClick(cal.getAdapter().getView(cell(), null, cal), cell(), cell());
        ViewJournalsActivity a = Robolectric.buildActivity(ViewJournalsActivity.class,
                shadowOf(m).getNextStartedActivity()).setup().get();
        idle();
        // The memo at 09:00 comes before the journals at 10:00 and 11:00, matching their times.
        assertEquals(List.of("Buy milk", "Beach", "Notes"), titles(a));
        assertEquals(DateUtil.formatLongDate(D), ((TextView) a.findViewById(R.id.vj_heading)).getText().toString());
        // The fragment tagged "fvj" holds the same date as its "ADateId" argument.
        assertEquals(D, a.getFragmentManager().findFragmentByTag("fvj").getArguments().getSerializable("ADateId"));
    }

    @Test
    public void shareSendsTheDayAndTheJournal() {
        ViewJournalsActivity a = day().get();
        a.findViewById(R.id.vj_share).performClick();
        // The share button starts a chooser, and the intent being shared travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The day's text gives each journal's date and time, then its title, then its text, one
        // per line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(D + " 10:00\nBeach\nBeach text"));
        ViewJournalActivity v = view(listed("Beach"));
        v.findViewById(R.id.v1j_email).performClick();
        send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beach", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The first attached stream is the journal's image, not its dot-prefixed copy.
        assertTrue(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString().endsWith("/I1.png"));
    }

    @Test
    public void tapOpensJournalViewOrMemo() {
        ViewJournalsActivity a = day().get();
        GridView grid = a.findViewById(R.id.main_app_gridview);
        // Position 1 is Beach, the first journal after the memo at position 0. A null view is
        // passed to the click.
        grid.performItemClick(null, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewJournalActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(photo.getId(), ((Journal) i.getSerializableExtra("AJournal")).getId());
        grid.performItemClick(null, 0, 0);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(D, i.getSerializableExtra("ADateId"));
    }

    /**
     * Native graphics mode decodes the PNG for real, so the viewer's bitmap has the written 40x30
     * size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalShowsFieldsAndImage() {
        ViewJournalActivity a = view(listed("Beach"));
        assertEquals("Beach", ((TextView) a.findViewById(R.id.v1j_title)).getText().toString());
        assertEquals("Beach text", ((TextView) a.findViewById(R.id.v1j_text)).getText().toString());
        assertEquals("Harbour", ((TextView) a.findViewById(R.id.v1j_location)).getText().toString());
        GridView grid = a.findViewById(R.id.v1j_grid);
        // The grid shows one thumbnail, although the folder holds two files.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
        ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, i).setup().get();
        // The first child of the detail screen's content view is the ImageView showing the full
        // image.
        View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) content).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void editOpensEditorOnTheJournal() {
        ViewJournalActivity a = view(listed("Beach"));
        a.findViewById(R.id.v1j_edit).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WriteJournalActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(photo.getId(), ((Journal) i.getSerializableExtra("AJournal")).getId());
        // The editor receives the date as a string extra along with the serialized journal.
        assertEquals(D, i.getStringExtra("ADateId"));
        Activity editor = Robolectric.buildActivity(WriteJournalActivity.class, i).setup().get();
        idle();
        assertEquals("Beach", ((TextView) editor.findViewById(R.id.wj_title)).getText().toString());
        // Feeds back the editor's result as if the journal had been deleted there. The viewer then
        // finishes and passes the same flag to its own caller.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("AJournalDeleted", true));
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("AJournalDeleted", false));
    }

    @Test
    public void journalViewOpensWithoutAJournal() {
        // The viewer stays open even with no "AJournal" extra.
        ViewJournalActivity a = Robolectric.buildActivity(ViewJournalActivity.class).setup().get();
        assertFalse(a.isFinishing());
    }

    @Test
    public void deleteRemovesJournalFromDayAndCounts() {
        ActivityController<MonthlyActivity> m = month();
        // The month cell counts two journals; the memo task is not counted.
        assertEquals(2, MonthlyActivity.days.get(cell()).journalCount);
        ActivityController<ViewJournalsActivity> c = day();
        ViewJournalActivity a = view(listed("Beach"));
        a.findViewById(R.id.v1j_delete).performClick();
        // Delete asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("AJournalDeleted", false));
        // Deleting the journal also removes its media folder.
        assertFalse(new File(mediaDir).exists());
        // After a pause and resume, the day list drops Beach and the month count drops to 1.
        c.pause().resume();
        idle();
        assertEquals(List.of("Buy milk", "Notes"), titles(c.get()));
        m.pause().resume();
        assertEquals(1, MonthlyActivity.days.get(cell()).journalCount);
    }

    @Test
    public void dayListsTheRowsOfTheLabel() {
        // A journal of type "e" and a task of type 10 are added under Home to show that they stay
        // out of the labelled list.
        addJournal("Hidden", "12:00", "e", "Home");
        addTask(10, "12:00", "Sticky", "Home");
        // Five entries now exist for today. The "All Journals" label yields three of them, and
        // "Work" yields only Beach.
        assertEquals(3, app.getEntriesForDate(D, new Category("All Journals")).size());
        assertEquals(1, app.getEntriesForDate(D, new Category("Work")).size());
        // With categories turned on and Home set as the default label, the day list opens on
        // Home's rows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true)
                .putBoolean("catDefaultSetPref", true).putString("catDefaultPref", "Home").commit();
        PrefStore.loadAllPrefs(app);
        // Only the memo and Notes remain. Beach is filed under Work, and the "e" journal and the
        // type 10 task are not listed.
        assertEquals(List.of("Buy milk", "Notes"), titles(day().get()));
    }

    /** A row handed back for another item shows none of the previous item's text, hidden title or thumbnails. */
    @Test
    public void recycledRowShowsOnlyItsOwnItem() {
        addTask(1, "09:30", "Call Bob", "Home");	// a task with no text
        addJournal("Walk", "12:00", "j", "Home");	// a one-letter type has no media folder
        ViewJournalsActivity a = day().get();
        JournalListAdapter ad = a.journalAdapter;
        GridView grid = a.findViewById(R.id.main_app_gridview);
        assertEquals(List.of("Buy milk", "Call Bob", "Beach", "Notes", "Walk"), titles(a));
        // One row view is created and then handed back for other positions, as a recycling grid
        // would do.
        View row = ad.getView(0, null, grid);
        ad.getView(1, row, grid);
        assertEquals("", ((TextView) row.findViewById(R.id.mli_text)).getText().toString());
        ad.getView(2, row, grid);	// its text starts with its title, which is hidden
        assertEquals(View.GONE, row.findViewById(R.id.mli_title).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mli_iv1).getVisibility());
        ad.getView(1, row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mli_title).getVisibility());
        ad.getView(2, row, grid);
        ad.getView(4, row, grid);
        assertEquals(View.GONE, row.findViewById(R.id.mli_iv1).getVisibility());
    }

    @Test
    public void listShowsMemoTaskAndJournalRows() {
        addTask(1, "09:30", "Call Bob", "Home");
        ViewJournalsActivity a = day().get();
        JournalListAdapter ad = a.journalAdapter;
        GridView grid = a.findViewById(R.id.main_app_gridview);
        assertEquals(List.of("Buy milk", "Call Bob", "Beach", "Notes"), titles(a));
        // Each position gets a freshly built row, with no recycling.
        View memo = ad.getView(0, null, grid), task = ad.getView(1, null, grid);
        View withPhoto = ad.getView(2, null, grid), plain = ad.getView(3, null, grid);
        // A memo hides its second row and shows its name as the text.
        assertEquals(View.GONE, memo.findViewById(R.id.mli_row2).getVisibility());
        assertEquals("Buy milk", ((TextView) memo.findViewById(R.id.mli_text)).getText().toString());
        assertEquals(View.VISIBLE, task.findViewById(R.id.mli_row2).getVisibility());
        assertEquals("Call Bob", ((TextView) task.findViewById(R.id.mli_title)).getText().toString());
        // A task row shows its name as the title and has no thumbnail.
        assertEquals(View.GONE, task.findViewById(R.id.mli_iv1).getVisibility());
        assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.mli_iv1).getVisibility());
        // Beach has one image, so the second thumbnail stays hidden.
        assertEquals(View.GONE, withPhoto.findViewById(R.id.mli_iv2).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.mli_iv1).getVisibility());
    }
}
