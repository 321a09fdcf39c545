/*
 * Checks label management and search through real activities under Robolectric. Each test starts
 * from storage that holds only the "Personal" label. The label tests drive CategoryEditorActivity
 * and CategorySelectorActivity by setting text, clicking and feeding back results, then read the
 * labels and PrefStore's default label back through the application. The search tests insert a
 * task and three journals with addEntries. They open JTSearchActivity either by typing a query or
 * with an ACTION_SEARCH intent, and read the rendered rows back through rows(). The
 * "searchOnJournalTextPref" preference decides whether journal texts are searched as well as
 * titles.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.DateUtil;
import app.calendar.PrefStore;
import app.model.Category;
import app.model.Journal;
import app.model.Task;

import com.raltanex.ajf.search.JTDataProvider;
import com.raltanex.ajf.search.JTSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LabelsSearchTest {
	TJApplication app;

	@Before
	public void setUp() {
		app = (TJApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs every queued main-looper task, so work posted by a click has finished before the next
	 * assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Names come back in the order getAllCategories returns them; the assertions expect
	 * alphabetical order, e.g. Home, Personal, Work.
	 */
	List<String> labels() {
		List<String> names = new ArrayList<>();
		for (Category c : app.getAllCategories())
			names.add(c.getName());
		return names;
	}

	/**
	 * Opens a fresh editor, types the name and presses save. The editor is returned so the caller
	 * can check whether it finished (name accepted) or stayed open (name refused).
	 */
	CategoryEditorActivity save(String name) {
		CategoryEditorActivity ed = Robolectric.buildActivity(CategoryEditorActivity.class).setup().get();
		((EditText) ed.findViewById(R.id.cat_title)).setText(name);
		ed.findViewById(R.id.cat_save).performClick();
		idle();
		return ed;
	}

	@Test
	public void editorAddsAndDeletesLabels() {
		CategoryEditorActivity ed = save("Work");
		assertTrue(ed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		assertEquals("Work", ((Category) shadowOf(ed).getResultIntent().getSerializableExtra("ACat")).getName());
		assertTrue(save("Home").isFinishing());
		// "Personal" was present before either save, so three names come back.
		assertEquals(Arrays.asList("Home", "Personal", "Work"), labels());

		ed = Robolectric.buildActivity(CategoryEditorActivity.class).setup().get();
		// The label about to be deleted is made the default, to see where the default goes
		// afterwards.
		PrefStore.setCatDefault("Home");
		// Simulates the context menu on list position 0, which is "Home" in the sorted list. The
		// assertions show that item id 3 deletes that row's label.
		ed.onMenuItemSelected(0, new RoboMenuItem(3) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(Arrays.asList("Personal", "Work"), labels());
		assertEquals(2, ed.getListAdapter().getCount());
		// Deleting the default label moves the default to the remaining "Personal".
		assertEquals("Personal", PrefStore.getCatDefault());
	}

	@Test
	public void editorRefusesDuplicateAndEmptyNames() {
		CategoryEditorActivity ed = save("Personal");
		// A duplicate name is refused with a toast and the editor stays open; an empty name shows
		// a dialog instead.
		assertFalse(ed.isFinishing());
		assertEquals(app.getString(R.string.category_create_failed), ShadowToast.getTextOfLatestToast());
		ed = save("");
		assertFalse(ed.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("Personal"), labels());
	}

	@Test
	public void selectorSetsDefaultLabelOrOneMadeInTheEditor() {
		app.addCategory(new Category("Work"));
		CategorySelectorActivity sel = Robolectric.buildActivity(CategorySelectorActivity.class).setup().get();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);	// Manage labels, Personal, Work
		assertEquals("Work", PrefStore.getCatDefault());
		assertTrue(sel.isFinishing());

		sel = Robolectric.buildActivity(CategorySelectorActivity.class).setup().get();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Item 0 of the selector starts the editor for a result instead of finishing; the label in
		// the editor's ACat result becomes the default.
		Intent editor = shadowOf(sel).getNextStartedActivityForResult().intent;
		assertEquals(CategoryEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertFalse(sel.isFinishing());
		shadowOf(sel).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("ACat", new Category("Trips")));
		assertEquals("Trips", PrefStore.getCatDefault());
		assertTrue(sel.isFinishing());
	}

	long journal(String date, String title, String text) {
		Journal j = new Journal(date);
		j.setType("0304_101010");
		j.setTitle(title);
		j.setText(text);
		j.setTime("10:10");
		// The timestamp is one hour (3600000 ms) past the start of the day, so the row's shown
		// date is formatted from a time inside that day.
		j.setTimestamp(DateUtil.parseDateToCalendar(date).getTimeInMillis() + 3600000);
		app.insertJournal(j, false);
		return j.getTimestamp();
	}

	long[] addEntries() {
		Task t = new Task();
		t.setType(1);
		t.setDateId("2026-03-05");
		t.setTime("09:00");
		// The task's end time is the start of its day, and it is what the result row shows as the
		// task's date.
		t.setEndTime(DateUtil.parseDateToCalendar("2026-03-05").getTimeInMillis());
		t.setStatus(1);
		t.setName("feed the zebra");
		app.insertTask(t, false);
		journal("2026-03-06", "other", "nothing here");
		// Returns the timestamps as [Zebra day journal, task, walk journal]. The 03-06 journal
		// contains no "zebra" and must not match.
		return new long[] { journal("2026-03-02", "Zebra day", "plain"), t.getEndTime(),
				journal("2026-03-04", "walk", "saw a zebra") };
	}

	/** Titles and shown dates of the result rows. */
	List<String> rows(JTSearchActivity s) {
		ListView list = s.findViewById(R.id.sr_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) v.findViewById(R.id.sr_title)).getText() + "|"
					+ ((TextView) v.findViewById(R.id.sr_dateid)).getText());
		}
		return rows;
	}

	@Test
	public void searchFindsTitlesTasksAndTextsAndOpensTheDay() {
		long[] ts = addEntries();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("searchOnJournalTextPref", true).commit();
		JTSearchActivity s = Robolectric.buildActivity(JTSearchActivity.class).setup().get();
		((EditText) s.findViewById(R.id.sr_query)).setText("zebra");
		// Setting the query text alone fills the list. Rows come newest date first, with tasks and
		// journals mixed: the task on 03-05, then "walk" on 03-04 (matched only through its text),
		// then "Zebra day" on 03-02 (matched despite the capital letter).
		assertEquals(Arrays.asList("feed the zebra|" + DateUtil.formatTimeLocalized(ts[1]),
				"walk|" + DateUtil.formatTimeLocalized(ts[2]),
				"Zebra day|" + DateUtil.formatTimeLocalized(ts[0])), rows(s));
		// Row 0 is the task; its status 1 is shown as done.
		assertEquals(app.getString(R.string.status_done),
				((TextView) ((ListView) s.findViewById(R.id.sr_list)).getAdapter().getView(0, null, null)
						.findViewById(R.id.sr_status)).getText().toString());

		ListView list = s.findViewById(R.id.sr_list);
		// Position 2 is the "Zebra day" journal, which opens the day view for its date.
		list.performItemClick(null, 2, 2);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(ViewJournalsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2026-03-02", i.getStringExtra("ADateId"));
		list.performItemClick(null, 0, 0);	// a task opens nothing
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void searchIntentMatchesJournalTextOnlyWithThePreference() {
		addEntries();
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra");
		JTSearchActivity s = Robolectric.buildActivity(JTSearchActivity.class, search).setup().get();
		// Without the text preference only the task name and the "Zebra day" title match, and the
		// window title reports the count and the query.
		assertEquals(2, rows(s).size());
		assertEquals("2 results for \"zebra\": ", s.getTitle().toString());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("searchOnJournalTextPref", true).commit();
		// The same intent delivered again reruns the search with the preference now on, which adds
		// the "walk" journal.
		s.onNewIntent(search);
		assertEquals(3, rows(s).size());
	}

	@Test
	public void providerUris() {
		ContentResolver cr = app.getContentResolver();
		assertEquals("vnd.android.cursor.dir/vnd.raltanex.aj", cr.getType(JTDataProvider.journalsUri));
		// A path with a trailing id is reported as a single item; the bare path is reported as a
		// directory.
		assertEquals("vnd.android.cursor.item/vnd.raltanex.aj", cr.getType(Uri.withAppendedPath(JTDataProvider.journalsUri, "7")));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, cr.getType(Uri.withAppendedPath(JTDataProvider.suggestUri, "zebra")));
		// Selection arguments that match no journal give null rather than an empty cursor.
		assertNull(cr.query(JTDataProvider.journalsUri, null, null, new String[] { "nothing matches" }, null));
		// With no selection arguments, both known paths and an unknown path are rejected with
		// IllegalArgumentException.
		for (Uri u : new Uri[] { JTDataProvider.journalsUri, JTDataProvider.suggestUri,
				Uri.parse("content://" + JTDataProvider.authority + "/other") }) {
			try {
				cr.query(u, null, null, null, null);
				fail(u.toString());
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
