/*
 * Checks the month calendar, MonthlyActivity: changing month by swipe, fling or picker, filtering
 * by label, what a tap on a day starts, cell recycling, the toolbar buttons, the floating menu and
 * the preferences. The cell list is the static MonthlyActivity.days and the shown month is the
 * static getMonthId(), so assertions read them directly after start() builds the activity. Entries
 * are inserted before start() into the month shown at startup, with days given as two-digit
 * strings joined to month. tap() and next() report which activity a click starts, or null when a
 * dialog opens instead.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.DateUtil;
import app.calendar.PrefStore;
import app.model.Category;
import app.model.Journal;
import app.model.Task;

import com.raltanex.ajf.activities.MemoActivity;
import com.raltanex.ajf.activities.WriteJournalActivity;
import com.raltanex.ajf.preferences.CalPreferences;
import com.raltanex.ajf.search.JTSearchActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MonthlyActivityTest {
	TJApplication app;
	String month;	// "yyyy-MM" shown at the start
	ActivityController<MonthlyActivity> ctl;
	MonthlyActivity act;

	@Before
	public void setUp() {
		app = (TJApplication) RuntimeEnvironment.getApplication();
		month = DateUtil.getTodayDate().substring(0, 7);
	}

	void start() {
		ctl = Robolectric.buildActivity(MonthlyActivity.class).setup();
		act = ctl.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The title joins day and label, e.g. "10Work", so entries on the same day differ.
	 */
	void journal(String day, String cat) {
		Journal j = new Journal(month + "-" + day);
		j.setType("j");
		j.setTitle(day + cat);
		j.setCat(cat);
		app.insertJournal(j, false);
	}

	/**
	 * Every task gets a time of day; the type and status vary per test.
	 */
	void task(String day, int type, int status) {
		Task t = new Task();
		t.setType(type);
		t.setDateId(month + "-" + day);
		t.setStatus(status);
		t.setName("memo " + day);
		t.setTime("09:00");
		app.insertTask(t, false);
	}

	void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	Intent next() {
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Returns the index of the day's cell in the grid's list, or -1 when the list has no such
	 * date.
	 */
	int cell(String day) {
		for (int i = 0; i < MonthlyActivity.days.size(); i++)
			if ((month + "-" + day).equals(MonthlyActivity.days.get(i).dateId))
				return i;
		return -1;
	}

	Intent tap(String day) {
		GridView grid = act.findViewById(R.id.cal_grid);
		int pos = cell(day);
		// getChildAt takes an index among the views currently laid out, so the adapter position is
		// shifted by the first visible position.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
		idle();
		return next();
	}

	AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds a 10 ms gesture from (x1,y1) to (x2,y2) and hands it straight to the gesture
	 * listener, so distance and speed can be chosen freely. Returns whether the shown month
	 * changed.
	 */
	boolean fling(float x1, float y1, float x2, float y2, float vx, float vy) {
		MotionEvent e1 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0);
		MotionEvent e2 = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0);
		String before = MonthlyActivity.getMonthId();
		act.new FlingListener().onFling(e1, e2, vx, vy);
		return !before.equals(MonthlyActivity.getMonthId());
	}

	@Test
	public void swipeOnTheGridChangesMonth() {
		start();
		GridView grid = act.findViewById(R.id.cal_grid);
		String nextMonth = DateUtil.getNextMonth();
		long t = SystemClock.uptimeMillis();
		// A finger dragged right to left through real touch events, from x 600 to x 100 in 40 ms,
		// moves to the next month.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(nextMonth, MonthlyActivity.getMonthId());
		// A mid-grid cell confirms that the cell list was rebuilt for the new month, not only the
		// month id.
		assertTrue(MonthlyActivity.days.get(20).dateId.startsWith(nextMonth));
		// Left to right at 1000 px/s goes back to the starting month.
		assertTrue(fling(100, 300, 400, 300, 1000, 0));
		assertEquals(month, MonthlyActivity.getMonthId());
	}

	@Test
	public void flingThresholds() {
		start();
		assertFalse(fling(400, 300, 200, 300, -1000, 0));	// 200 px is not enough
		assertFalse(fling(400, 300, 150, 300, -150, 0));	// too slow
		assertFalse(fling(400, 700, 150, 300, -1000, -3000));	// diagonal
		assertFalse(fling(300, 700, 300, 400, 0, -2100));	// vertical too slow
		assertTrue(fling(300, 700, 300, 400, 0, -2500));	// bottom to top: next
		assertTrue(fling(300, 400, 300, 700, 0, 2500));	// top to bottom: previous
		// One next and one previous leave the month where it began.
		assertEquals(month, MonthlyActivity.getMonthId());
	}

	@Test
	public void monthPickerShowsPickedMonth() {
		start();
		click(R.id.cal_selectMonth);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 0 is January; the day chosen does not matter.
		d.updateDate(2027, 0, 3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2027-01", MonthlyActivity.getMonthId());
		// With the default week start Sunday is cell 0, so Friday 1 January 2027 lands in cell 5.
		assertEquals("2027-01-01", MonthlyActivity.days.get(5).dateId);	// Friday
	}

	@Test
	public void labelDialogFiltersTheMonth() {
		// Labels are used only with this preference on;
		// labelsOffShowEveryJournalEvenWithALabelPassedIn covers the case with it off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true).commit();
		app.addCategory(new Category("Work"));
		app.addCategory(new Category("Home"));
		journal("10", "Work");
		journal("10", "Home");
		start();
		TextView bottom = act.findViewById(R.id.cal_bottom_label);

		click(R.id.cal_app_label);
		ListView list = latestDialog().getListView();
		// The label list starts with two fixed items, then the labels; the loop below does not
		// assume their order.
		assertEquals("Manage labels", list.getItemAtPosition(0));
		assertEquals("All Journals", list.getItemAtPosition(1));
		int work = 2;
		while (!"Work".equals(list.getItemAtPosition(work)))
			work++;
		shadowOf(latestDialog()).clickOnItem(work);
		idle();
		assertEquals("[Work]", bottom.getText().toString());
		// Picking a label filters the counts: of the two journals on day 10 only "10Work" counts,
		// and the bottom label shows the choice in brackets.
		assertEquals(1, MonthlyActivity.days.get(cell("10")).journalCount);

		click(R.id.cal_app_label);
		shadowOf(latestDialog()).clickOnItem(1);
		idle();
		assertEquals("[All Journals]", bottom.getText().toString());
		assertEquals(2, MonthlyActivity.days.get(cell("10")).journalCount);

		click(R.id.cal_app_label);
		shadowOf(latestDialog()).clickOnItem(0);
		idle();
		// Item 0 starts the label editor.
		assertEquals(CategoryEditorActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void labelsOffShowEveryJournalEvenWithALabelPassedIn() {
		journal("10", "Work");
		journal("10", "Home");
		// Without catsPref the ACat extra has no effect on the counts.
		Intent i = new Intent(app, MonthlyActivity.class).putExtra("ACat", new Category("Work"));
		act = Robolectric.buildActivity(MonthlyActivity.class, i).setup().get();
		idle();
		assertEquals(2, MonthlyActivity.days.get(cell("10")).journalCount);
	}

	@Test
	public void tapFullDayOpensItEmptyDayOffersJournalOrMemo() {
		// A journal with no label is enough to make day 10 full.
		journal("10", null);
		start();
		Intent i = tap("10");
		assertEquals(ViewJournalsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(month + "-10", i.getStringExtra("ADateId"));

		String[] targets = { WriteJournalActivity.class.getName(), MemoActivity.class.getName() };
		for (int which = 0; which < 2; which++) {
			// Tapping an empty day starts nothing directly. It opens a dialog whose item 0 starts
			// the journal writer and item 1 the memo editor, both for that day.
			assertNull(tap("11"));
			AlertDialog d = latestDialog();
			assertEquals("Memo", d.getListView().getItemAtPosition(1));
			shadowOf(d).clickOnItem(which);
			idle();
			i = next();
			assertEquals(targets[which], i.getComponent().getClassName());
			assertEquals(month + "-11", i.getStringExtra("ADateId"));
		}
	}

	@Test
	public void dayWithOnlyATaskOrMemoCountsAsFull() {
		task("12", 1, 0);	// open task
		task("13", 1, 1);	// done task
		task("14", 0, 0);	// day memo
		// Any of the three entries makes its day count as full, so a tap opens the day view.
		start();
		for (String day : new String[] { "12", "13", "14" })
			assertEquals(day, ViewJournalsActivity.class.getName(), tap(day).getComponent().getClassName());
	}

	@Test
	public void recycledCellDropsTheMemoBackground() {
		task("14", 0, 0);	// the day memo gives the cell its label
		start();
		GridView grid = act.findViewById(R.id.cal_grid);
		// A new cell for day 14 gets a header background from its memo.
		View cell = act.calendarAdapter.getView(cell("14"), null, grid);
		assertNotNull(cell.findViewById(R.id.cav_header).getBackground());
		// Reusing the same view for day 15, which has no memo, must remove that background.
		act.calendarAdapter.getView(cell("15"), cell, grid);
		assertNull(cell.findViewById(R.id.cav_header).getBackground());
	}

	@Test
	public void searchAndMaximiseButtons() {
		start();
		click(R.id.cal_app_search);
		assertEquals(JTSearchActivity.class.getName(), next().getComponent().getClassName());

		// The maximise button hides the action bar and stores the state in fullScreenModePref;
		// pressing it again restores both.
		click(R.id.cal_app_maximize);
		assertFalse(act.getActionBar().isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("fullScreenModePref", false));
		click(R.id.cal_app_maximize);
		assertTrue(act.getActionBar().isShowing());
		assertFalse(PrefStore.isFullScreenMode());
	}

	@Test
	public void fabMenuOffersJournalAndReminder() {
		start();
		// The main button opens the menu first. Each item then starts its screen: the journal
		// writer for today, or the memo editor marked with AOriginId "fab".
		click(R.id.fab_main);
		click(R.id.fab_journal);
		Intent i = next();
		assertEquals(WriteJournalActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(DateUtil.getTodayDate(), i.getStringExtra("ADateId"));
		click(R.id.fab_reminder);
		i = next();
		assertEquals(MemoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("fab", i.getStringExtra("AOriginId"));
	}

	@Test
	public void preferencesChangeTheFirstDayOfTheWeek() {
		start();
		shadowOf(act).clickMenuItem(R.id.cal_preferences);
		// peek leaves the request queued, so the following get sees the same request and its code
		// 20.
		Intent i = shadowOf(act).peekNextStartedActivityForResult().intent;
		assertEquals(20, shadowOf(act).getNextStartedActivityForResult().requestCode);
		assertEquals(CalPreferences.class.getName(), i.getComponent().getClassName());

		PreferenceActivity prefs = Robolectric.buildActivity(CalPreferences.class, i).setup().get();
		idle();
		((android.preference.ListPreference) prefs.findPreference("calFirstDayWeekPref")).setValue("2");
		ctl.pause();
		// Even a cancelled result from the settings screen, followed by resume, leaves a grid
		// built with the new first day.
		shadowOf(act).receiveResult(i, Activity.RESULT_CANCELED, null);
		ctl.resume();
		idle();
		Calendar first = DateUtil.parseDateToCalendar(MonthlyActivity.days.get(0).dateId);
		assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
	}

	@Test
	public void preferenceEntriesStartTheSettingsScreens() {
		PreferenceActivity prefs = Robolectric.buildActivity(CalPreferences.class).setup().get();
		idle();
		ListView list = prefs.getListView();
		List<String> started = new ArrayList<>();
		// Clicks each row in turn; rows that start no activity give null and are skipped.
		for (int p = 0; p < list.getCount(); p++) {
			list.performItemClick(null, p, p);
			Intent i = shadowOf(prefs).getNextStartedActivity();
			if (i != null)
				started.add(i.getComponent().getShortClassName() + (i.getAction() == null ? "" : " " + i.getAction()));
		}
		String all = String.join(",", started);
		for (String s : new String[] { "SetDefaultColors", "CategorySelectorActivity", "BRSelectorActivity",
				"EISelectorActivity", "SendEmailActivity", "PasscodeRecoverActivity", "HelpViewerActivity",
				"WebSiteActivity", "WebSitePrivacyActivity", "ColorPickerActivity com.raltanex.ajf.COVER_COLOR_SET" })
			assertTrue(s, all.contains(s));
		// Nineteen rows start an activity; the names above must be among them, matched as
		// substrings of the joined list.
		assertEquals(19, started.size());
	}
}
