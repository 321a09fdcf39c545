/*
 * Robolectric tests of the export and import screen. Entries are inserted straight into the
 * database, the screen's date pickers and check boxes are set, and the work runs in the background
 * until a toast reports the result. Exported files are read back from the export folder. Imports
 * are checked by comparing rows queried from the journals and stasks tables before and after those
 * tables are emptied. A shadow of PdfDocument replaces the native PDF code so the PDF export can
 * run and record how many pages it started.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.journal.JournalBrowseFragment;
import app.model.Journal;
import app.model.Task;

import com.raltanex.ajf.activities.EISelectorActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Export and import of journals (EISelectorActivity, reached from the preferences screen). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportImportTest.ShadowPdfDocument.class)
public class ExportImportTest {
	TJApplication app;
	EISelectorActivity act;
	File dir;

	/** PdfDocument has no native side under Robolectric: pages get plain canvases, and the file tells their number. */
	@Implements(PdfDocument.class)
	public static class ShadowPdfDocument {
		/**
		 * The list is static so the static nativeStartPage can add to it. A new document clears
		 * it, so its size is the page count of the latest document.
		 */
		static List<Canvas> pages = new ArrayList<>();

		@Implementation
		protected long nativeCreateDocument() {
			// The document handle is ignored by the other shadow methods.
			pages.clear();
			return 1;
		}

		@Implementation
		protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
			pages.add(new Canvas());
			// Hands PdfDocument the native handle of a real Canvas for the new page to draw on.
			return ReflectionHelpers.getField(pages.get(pages.size() - 1), "mNativeCanvasWrapper");
		}

		@Implementation
		protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
			// Writes the page count instead of PDF bytes, for example "PDF pages 2", which the
			// export test reads back.
			out.write(("PDF pages " + pages.size()).getBytes());
		}
	}

	@Before
	public void setUp() throws Exception {
		FileProviderReset.clear();
		// Export and import go through external storage, which must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (TJApplication) RuntimeEnvironment.getApplication();
		// static, resolved when the class loads; each test has its own storage
		JournalBrowseFragment.exportDir = JournalFiles.getExportImportPath();
		// The folder that export writes to and that the importer lists.
		dir = new File(JournalFiles.getExportImportPath());
	}

	void start() {
		act = Robolectric.setupActivity(EISelectorActivity.class);
	}

	void addJournal(String date, String title, String text) {
		Journal j = new Journal(date);
		j.setType("0301_101507");
		j.setTitle(title);
		j.setText(text);
		j.setTime("10:15");
		// The timestamp is the date plus 10:15:07, the time the exports print, for example
		// 2024-03-01 10:15:07.
		j.setTimestamp(DateUtil.parseDateTimeSeconds(date + "10:15:07"));
		j.setCategory("Personal");
		app.insertJournal(j, false);
	}

	void addTask(String date, int type, String name) {
		Task t = new Task();
		t.setPid(-1);
		t.setType(type);
		t.setDateId(date);
		t.setTime("23:59");
		// Each task ends at 23:59 on its date. Type 0 is the memo, the one kind the plain export
		// lists.
		t.setEndTime(DateUtil.parseCompactDateTime(date + "2359"));
		t.setName(name);
		app.insertTask(t, false);
	}

	/**
	 * Sixty text lines push the PDF onto a second page. The journals on March 1 and March 31 sit
	 * at the edges of the exported month, and the one on April 1 falls just outside it. Tasks of
	 * types 0, 1 and 10 fall inside the month.
	 */
	void addEntries() {
		StringBuilder body = new StringBuilder();
		for (int i = 1; i <= 60; i++) body.append("line ").append(i).append('\n');
		addJournal("2024-03-01", "Trip: day one", body.toString().trim());
		addJournal("2024-03-31", "Last", "end");
		addJournal("2024-04-01", "Outside", "x");
		addTask("2024-03-02", 0, "Buy milk");
		addTask("2024-03-03", 1, "Call Ann");
		addTask("2024-03-04", 10, "Dentist");
	}

	/**
	 * Export and import finish off the main thread. This polls until done returns true, passing a
	 * limit of 3000 to BackupTest.waitFor.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		BackupTest.waitFor(done, 3000);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles after the click so the dialogs and fragment changes it posts are showing before the
	 * next step.
	 */
	void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	/** Opens the exporter, sets the range (month 0-based) and ticks the given boxes. */
	void exportForm(int[] from, int[] to, int... boxes) {
		click(R.id.jb_export);
		((DatePicker) act.findViewById(R.id.je_fromDatePicker)).updateDate(from[0], from[1], from[2]);
		((DatePicker) act.findViewById(R.id.je_toDatePicker)).updateDate(to[0], to[1], to[2]);
		for (int b : boxes) ((CheckBox) act.findViewById(b)).setChecked(true);
	}

	/**
	 * Exports March 2024 (month index 2) as plain text, formatted text and PDF with memos
	 * included, and returns the toast that reports the result.
	 */
	String exportAll() throws Exception {
		exportForm(new int[] { 2024, 2, 1 }, new int[] { 2024, 2, 31 }, R.id.je_text_cb, R.id.je_text_mj_cb,
				R.id.je_pdf_cb, R.id.je_include_memos_cb);
		click(R.id.jeSend);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Each row is its columns joined with a '|' after every column, for example "Buy milk|". A
	 * null column appears as "null".
	 */
	List<String> rows(String sql) {
		List<String> rows = new ArrayList<>();
		Cursor c = app.db.rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) row.append(c.getString(i)).append('|');
			rows.add(row.toString().trim());
		}
		c.close();
		return rows;
	}

	/**
	 * Newlines are trimmed from both ends of the text so a round trip compares equal even if it
	 * adds or drops them. Ordering by timestamp keeps the row order stable.
	 */
	static final String JOURNALS = "SELECT dateid, time, timestamp, type, title, trim(text, char(10)), cat, address FROM journals ORDER BY timestamp";

	void emptyDatabase() {
		app.db.delete("journals", null, null);
		app.db.delete("stasks", null, null);
	}

	/** Opens the importer and picks Import (item 0) for the newest listed file. */
	String importFirst() throws Exception {
		// Clearing the last toast lets waitFor notice the new one rather than the previous result.
		ShadowToast.reset();
		// The importer fragment stays open after an import, so a second call reuses it.
		if (act.getFragmentManager().findFragmentByTag("fabi") == null) click(R.id.jb_import);
		ListView list = (ListView) act.getFragmentManager().findFragmentByTag("fabi").getView().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browseViewsAndDeletesAFile() throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, "mj_20240301-20240331.txt").toPath(), "hello".getBytes());
		ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		// Registers an app that views text/plain so the VIEW intent can resolve.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "text/plain"));
		start();
		ListView list = act.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Menu id 330 views the selected file, and 340 below deletes it.
		act.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(330));
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The file goes out as a content URI from the app's provider, and reading that URI returns
		// the file's bytes.
		assertEquals("com.raltanex.ajf.provider", view.getData().getAuthority());
		assertEquals("hello", new String(app.getContentResolver().openInputStream(view.getData()).readAllBytes()));

		act.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(340));
		assertEquals(act.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, dir.list().length);
		// Deleting removes the file both from disk and from the list.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void exportWritesTextFormattedTextAndPdf() throws Exception {
		addEntries();
		start();
		assertEquals(act.getString(R.string.journals_exported), exportAll());
		// The file names come from the range: "mj_" followed by the from and to dates.
		String plain = read("mj_20240301-20240331.txt");
		assertTrue(plain.startsWith("\nTitle: Trip: day one\n2024-03-01 10:15:07\nline 1\nline 2\n"));
		assertTrue(plain.contains("\nMemo: Buy milk\n2024-03-02 23:59\n"));
		assertTrue(plain.endsWith("\nTitle: Last\n2024-03-31 10:15:07\nend\n"));
		// April 1 is outside the range. Call Ann (type 1) and Dentist (type 10) are not memos, so
		// Buy milk is the only task that appears.
		assertFalse(plain.contains("Outside") || plain.contains("Call Ann") || plain.contains("Dentist"));
		assertTrue(read("mj_20240301-20240331_formatted.txt").startsWith("\n##### JSTART #####\n2024-03-01 10:15:07\n"
				+ "TITLE: Trip: day one\nTYPE:0301_101507\nCATEGORY:Personal\nLOCATION:\nLATITUDE:\nLONGITUDE:\nline 1\n"));
		// 56 lines a page: the plain text's lines take two pages
		assertEquals(2, (plain.split("\n").length + 55) / 56);
		assertEquals("PDF pages 2", read("mj_20240301-20240331.pdf"));
	}

	@Test
	public void exportRefusesBackwardOrTooLongRanges() throws Exception {
		start();
		exportForm(new int[] { 2024, 2, 10 }, new int[] { 2024, 2, 9 }, R.id.je_text_cb);
		click(R.id.jeSend);
		// March 10 to March 9 runs backwards and is refused with a dialog.
		assertEquals(act.getString(R.string.from_date_in_past), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		((DatePicker) act.findViewById(R.id.je_fromDatePicker)).updateDate(2024, 0, 1);
		((DatePicker) act.findViewById(R.id.je_toDatePicker)).updateDate(2025, 0, 1);
		click(R.id.jeSend);
		// 2024 has 366 days, so January 1 2024 to January 1 2025 is too long. No toast means
		// nothing was exported.
		assertEquals(act.getString(R.string.too_many_days), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(ShadowToast.getTextOfLatestToast());
		// 365 days is still allowed
		((DatePicker) act.findViewById(R.id.je_toDatePicker)).updateDate(2024, 11, 31);
		click(R.id.jeSend);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The range passes, but the database is empty, so the export reports that there is nothing
		// to export.
		assertEquals(act.getString(R.string.no_journals_to_export), ShadowToast.getTextOfLatestToast());
	}

	/** The formatted text round trip: an emptied database gets the same journals and the memo back; a re-import adds nothing. */
	@Test
	public void formattedExportImportsBackWithoutDuplicates() throws Exception {
		addEntries();
		start();
		assertEquals(act.getString(R.string.journals_exported), exportAll());
		// Ordered by timestamp, the first two rows are the March journals, the ones inside the
		// exported range.
		List<String> journals = rows(JOURNALS + " LIMIT 2");
		emptyDatabase();
		// The count of 3 matches the two journals and the one memo that come back.
		assertEquals("3 " + act.getString(R.string.journals_imported), importFirst());
		assertEquals(journals, rows(JOURNALS));
		// The memo comes back on its date with type 0 and time 00:00 rather than 23:59.
		assertEquals(List.of("2024-03-02|00:00|0|Buy milk|"), rows("SELECT dateid, time, type, name FROM stasks"));
		// Importing the same file again leaves the journals and the single memo unchanged.
		importFirst();
		assertEquals(journals, rows(JOURNALS));
		assertEquals(1, rows("SELECT sid FROM stasks").size());
	}

	@Test
	public void importRefusesAMonth13() throws Exception {
		dir.mkdirs();
		// Month 13 does not exist, so the whole file is refused and no row is stored.
		Files.write(new File(dir, "mj_20241301-20241301_formatted.txt").toPath(), ("##### JSTART #####\n2024-13-01 10:15:07\n"
				+ "TITLE: Odd\nTYPE:j\nCATEGORY:Personal\nLOCATION:\nLATITUDE:\nLONGITUDE:\ntext\n##### JEND #####\n").getBytes());
		start();
		assertEquals(act.getString(R.string.journals_import_failed), importFirst());
		assertEquals(0, rows(JOURNALS).size());
	}

	@Test
	public void databaseCopyImportsJournalsAndTasks() throws Exception {
		addEntries();
		dir.mkdirs();
		// A copy of the live database file is the import source, listed as aj_backup_1.
		Files.copy(new File(app.db.getPath()).toPath(), new File(dir, "aj_backup_1").toPath());
		List<String> journals = rows(JOURNALS);
		emptyDatabase();
		start();
		// Five items come back: the three journals and two tasks. Call Ann is not among the
		// imported tasks.
		assertEquals("5 " + act.getString(R.string.journals_imported), importFirst());
		assertEquals(journals, rows(JOURNALS));
		assertEquals(List.of("Buy milk|", "Dentist|"), rows("SELECT name FROM stasks ORDER BY name"));
		// Everything in the copy already exists, so a second import adds nothing.
		assertEquals(act.getString(R.string.journals_imported_none), importFirst());
	}

	@Test
	public void helpAndBackCloseOneLayerAtATime() {
		start();
		click(R.id.jb_help);
		assertNotNull(act.getFragmentManager().findFragmentByTag("fabieh"));
		// The first back press closes only the help fragment; the second finishes the screen.
		act.onBackPressed();
		idle();
		assertNull(act.getFragmentManager().findFragmentByTag("fabieh"));
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
