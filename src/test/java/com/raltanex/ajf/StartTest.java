/*
 * Starts the app's launcher activity and checks the month grid and the per-day counts it is built
 * from. start resolves the launcher through the package manager, so the test follows the manifest.
 * It lays the window out at the display size, prints every visible non-empty text and writes a PNG
 * of the drawn screen, then asserts the activity is a MonthlyActivity with 42 cells. The other
 * tests insert journals and tasks through the application object and then read MonthlyActivity's
 * static days list, the adapter's views, or the application's count maps after reload calls.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.calendar.DateUtil;
import app.model.CalendarDay;
import app.model.Category;
import app.model.Journal;
import app.model.Task;

/** The app's start (the README's start command) and the rules the month grid rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Starts the launcher activity named in the manifest, prints its texts and writes target/start.png. */
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one activity of this package may answer the launcher intent; more or none fails
		// here.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measuring with EXACTLY at the display size and laying out from the origin gives every
		// view a real size before texts are read and the window is drawn into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(texts);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(activity instanceof MonthlyActivity);
		assertEquals(42, ((MonthlyActivity) activity).calendarGrid.getAdapter().getCount());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with its children, so only what is on
		// screen is collected.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** A day's journal, open and done task and memo reach its cell; type 'e' entries are left out. */
	@Test
	public void dayCellShowsCountsAndLabel() {
		TJApplication app = (TJApplication) RuntimeEnvironment.getApplication();
		String today = DateUtil.getTodayDate();
		addJournal(app, today, "x", "Personal");
		// The type "e" journal must be left out, which keeps journalCount at 1.
		addJournal(app, today, "e", "Personal");
		// Two type 1 tasks with status 0 and 1 are expected to give one open and one done task.
		// The type 0 task named Trip is expected to give the cell's label text instead of a count.
		addTask(app, today, 1, 0, null);
		addTask(app, today, 1, 1, null);
		addTask(app, today, 0, 0, "Trip");
		MonthlyActivity activity = Robolectric.buildActivity(MonthlyActivity.class).setup().get();
		CalendarDay cell = find(today);
		assertTrue(cell.inCurrentMonth);
		assertEquals(1, cell.journalCount);
		assertEquals(1, cell.openTaskCount);
		assertEquals(1, cell.doneTaskCount);
		assertEquals("Trip", cell.labelText);
		// The cell's position in days is used as the adapter position, so the view built is the
		// one for today.
		View view = activity.calendarGrid.getAdapter().getView(MonthlyActivity.days.indexOf(cell), null, activity.calendarGrid);
		StringBuilder texts = new StringBuilder();
		collectTexts(view, texts);
		// The day number appears without a leading zero, so "05" must show as "5".
		assertTrue(texts.toString(), texts.toString().contains(today.substring(8).replaceFirst("^0", "")));
		assertTrue(texts.toString(), texts.toString().contains("Trip"));
	}

	/** "All Journals" is no filter; a label counts only the journals and tasks that carry it. */
	@Test
	public void countsFollowTheCategory() {
		TJApplication app = (TJApplication) RuntimeEnvironment.getApplication();
		String today = DateUtil.getTodayDate();
		addJournal(app, today, "x", "Work");
		addTask(app, today, 1, 0, null);
		// Both reloads run for the same one-day range and category before the count maps are read.
		app.reloadSummaries(today, today, new Category("All Journals"));
		app.reloadDayCounts(today, today, new Category("All Journals"));
		assertEquals(1, app.getJournalCounts().get(today).journalCount);
		assertEquals(1, app.getOpenTaskCounts().get(today).openTaskCount);
		app.reloadSummaries(today, today, new Category("Work"));
		app.reloadDayCounts(today, today, new Category("Work"));
		assertEquals(1, app.getJournalCounts().get(today).journalCount);
		// The task carries Personal, so under Work today has no entry at all in the open-task map:
		// null rather than a zero count.
		assertNull(app.getOpenTaskCounts().get(today));
	}

	/** Six rows of seven; a month that starts on the week's first day opens with a full week before it. */
	@Test
	public void gridHas42CellsEvenWhenTheFirstStartsTheWeek() {
		MonthlyActivity activity = Robolectric.buildActivity(MonthlyActivity.class).setup().get();
		// Both static week-start values are set together, so the grid and the date helpers agree.
		MonthlyActivity.weekStartDay = 1;
		DateUtil.setWeekStartDay(1);
		MonthlyActivity.selectedYear = 2026;
		MonthlyActivity.selectedMonth = 1; // February 2026 starts on a Sunday
		// The task sits on the first day of the month after February. With 7 leading cells and
		// February's 28 days, that day is cell 35.
		addTask(MonthlyActivity.app, "2026-03-01", 1, 0, null);
		activity.refreshMonth();
		assertEquals(42, MonthlyActivity.days.size());
		assertEquals(1, MonthlyActivity.days.get(35).openTaskCount); // next month's cells keep their open tasks
		// Cell 0 is one full week before the first, day 25 of the previous month, so cells 0 to 6
		// cover days 25 to 31.
		assertEquals("25", MonthlyActivity.days.get(0).dayLabel);
		assertEquals("2026-02-01", MonthlyActivity.days.get(7).dateId);
		assertFalse(MonthlyActivity.days.get(6).inCurrentMonth);
		assertTrue(MonthlyActivity.days.get(7).inCurrentMonth);
		assertNotNull(MonthlyActivity.days.get(0).weekOfYear);
		MonthlyActivity.selectedMonth = 6; // July 2026 starts on a Wednesday
		activity.refreshMonth();
		assertEquals(42, MonthlyActivity.days.size());
		// With the week start unchanged, three leading cells come before a Wednesday first,
		// placing the first at index 3.
		assertEquals("2026-07-01", MonthlyActivity.days.get(3).dateId);
	}

	/**
	 * Linear search of the static days list. A missing date throws AssertionError, so the test
	 * fails and names the date.
	 */
	private static CalendarDay find(String dateId) {
		for (CalendarDay day : MonthlyActivity.days)
			if (dateId.equals(day.dateId)) return day;
		throw new AssertionError("no cell for " + dateId);
	}

	private static void addJournal(TJApplication app, String dateId, String type, String cat) {
		Journal journal = new Journal(dateId);
		journal.setType(type);
		journal.setTitle("Title " + type);
		journal.setText("Text");
		journal.setTime("10:00");
		journal.setCat(cat);
		app.insertJournal(journal, false);
	}

	private static void addTask(TJApplication app, String dateId, int type, int status, String name) {
		Task task = new Task();
		task.setType(type);
		task.setDateId(dateId);
		task.setStatus(status);
		task.setCat("Personal");
		task.setTime("09:00");
		// A null name becomes "Task 0" or "Task 1" according to the status.
		task.setName(name == null ? "Task " + status : name);
		app.insertTask(task, false);
	}
}
