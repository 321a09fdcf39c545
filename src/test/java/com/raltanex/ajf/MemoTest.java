/*
 * Checks the memo editor, MemoActivity, opened from the calendar, for a given day, or from the
 * floating button. Each test opens the editor through open(), which keeps the controller and
 * activity in fields. This lets text(), type() and click() act on the newest instance, and lets
 * lifecycle steps be driven through ctl. Results are read back from the application with findTask
 * and memo(), where type 0 is a day memo and type 10 is what the floating button stores. The tests
 * cover save, update and delete, the day arrows, recreation, the unsaved-changes dialog, speech
 * input, e-mail and the ad footer.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.DateUtil;
import app.journal.MemoFragment;
import app.model.Task;

import com.google.android.gms.ads.AdView;
import com.raltanex.ajf.activities.MemoActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {
	static final String D = "2024-03-05";
	TJApplication app;
	ActivityController<MemoActivity> ctl;
	MemoActivity act;

	@Before
	public void setUp() throws Exception {
		app = (TJApplication) RuntimeEnvironment.getApplication();
		// Clearing it stops a draft typed in an earlier test from appearing in the next test's
		// editor.
		Field unsaved = MemoFragment.class.getDeclaredField("memoText");	// a static: empty as at app start
		unsaved.setAccessible(true);
		unsaved.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The new activity replaces the one in act, so every helper targets the editor opened last.
	 */
	MemoActivity open(Intent i) {
		ctl = Robolectric.buildActivity(MemoActivity.class, i).setup();
		idle();
		return act = ctl.get();
	}

	MemoActivity open(String day) {
		return open(new Intent(app, MemoActivity.class).putExtra("ADateId", day));
	}

	EditText text() {
		return act.findViewById(R.id.me_text);
	}

	void type(String s) {
		text().setText(s);
	}

	void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	/**
	 * Returns null when that day has no entry of that type.
	 */
	String memo(int type, String day) {
		Task t = app.findTask(type, day);
		return t == null ? null : t.getMemo();
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void memoWrittenFromTheCalendarIsItsDayLabelAndInTheDayView() {
		MonthlyActivity cal = Robolectric.buildActivity(MonthlyActivity.class).setup().get();
		idle();
		String day = DateUtil.getTodayDate();
		// Linear search of the calendar's cell list for today's date. Today lies in the month the
		// calendar opens on, so one of the cells holds it.
		int pos = 0;
		while (!day.equals(MonthlyActivity.days.get(pos).dateId))
			pos++;
		GridView grid = cal.findViewById(R.id.cal_grid);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		idle();
		// On an empty day the tap offers a list whose item 1 is Memo; choosing it starts the
		// editor for that day.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		open(shadowOf(cal).getNextStartedActivity());
		type("Dentist");
		click(R.id.me_save);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("Dentist", memo(0, day));

		// A fresh calendar is built so that its cell list is reloaded with the saved memo as the
		// day's label.
		Robolectric.buildActivity(MonthlyActivity.class).setup();
		idle();
		assertEquals("Dentist", MonthlyActivity.days.get(pos).labelText);
		ViewJournalsActivity dv = Robolectric.buildActivity(ViewJournalsActivity.class,
				new Intent(app, ViewJournalsActivity.class).putExtra("ADateId", day)).setup().get();
		idle();
		// In the day view the memo is the first entry, titled with its text.
		assertEquals("Dentist", dv.journalAdapter.getItem(0).getTitle());
	}

	@Test
	public void savedMemoReopensThenSaveUpdatesAndDeleteRemovesIt() {
		open(D);
		// The delete button shows only when the day already has a memo.
		assertEquals(View.GONE, act.findViewById(R.id.me_delete).getVisibility());
		type("First");
		click(R.id.me_save);
		long id = app.findTask(0, D).getId();

		open(D);
		assertEquals("First", text().getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.me_delete).getVisibility());
		type("Second");
		click(R.id.me_save);
		assertEquals(id, app.findTask(0, D).getId());	// updated, not a second row
		assertEquals("Second", memo(0, D));

		open(D);
		click(R.id.me_delete);
		assertTrue(act.isFinishing());
		assertNull(app.findTask(0, D));
		open(D);
		assertEquals("", text().getText().toString());
	}

	@Test
	public void arrowsSaveTheDayAndShowTheNeighbour() {
		// The memo for the next day is inserted through the application, so the right arrow has
		// existing text to load.
		Task t = new Task();
		t.setType(0);
		t.setDate("2024-03-06");
		t.setTime("23:59");
		t.setMemo("Next day");
		app.insertTask(t, false);
		open(D);
		type("Today");
		// The arrow saves the current day's text before showing the next day.
		click(R.id.me_rightArrow);
		assertEquals("Today", memo(0, D));
		assertEquals("Next day", text().getText().toString());
		TextView label = act.findViewById(R.id.me_label_text);
		// 2024-03-06 is a Wednesday, so the label shows the day moved to.
		assertTrue(label.getText().toString().contains("Wednesday"));
		// Pausing and resuming must not reload the day the editor was opened with.
		ctl.pause().resume();
		assertEquals("Next day", text().getText().toString());

		click(R.id.me_leftArrow);
		click(R.id.me_leftArrow);	// unchanged text updates 03-06; empty 03-05 text is not saved
		assertEquals("", text().getText().toString());
		assertEquals("Next day", memo(0, "2024-03-06"));
		assertEquals("Today", memo(0, D));
		click(R.id.me_leftArrow);
		// The empty day left behind is not saved, and moving to 03-04 creates no memo there.
		assertNull(app.findTask(0, "2024-03-04"));
	}

	@Test
	public void turnedScreenSavesTheDayMovedTo() {
		open(D);
		type("Today");
		click(R.id.me_rightArrow);
		// recreate() builds a new activity instance, so act must be fetched again. The save must
		// still go to 03-06, the day moved to, not the day in the intent.
		ctl.recreate();
		act = ctl.get();
		idle();
		type("Tomorrow");
		click(R.id.me_save);
		assertEquals("Today", memo(0, D));
		assertEquals("Tomorrow", memo(0, "2024-03-06"));
	}

	@Test
	public void fabReminderIsStoredAsReminder() {
		// From the floating button the editor hides save and the arrows. The star button stores
		// the text as today's reminder (type 10), shows a toast and closes.
		open(new Intent(app, MemoActivity.class).putExtra("AOriginId", "fab"));
		assertEquals(View.GONE, act.findViewById(R.id.me_save).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.me_rightArrow).getVisibility());
		type("Call Bob");
		click(R.id.me_fab_star);
		assertEquals("Call Bob", memo(10, DateUtil.getTodayDate()));
		assertEquals(act.getString(R.string.memo_added_to_reminders), ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());

		open(new Intent(app, MemoActivity.class).putExtra("AOriginId", "fab"));
		type("Pay rent");
		// Leaving with typed text brings up the unsaved-changes dialog. After its positive button
		// no type-0 row keyed "Reminders" exists and the editor closes.
		act.onBackPressed();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(app.findTask(0, "Reminders"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void emptyMemoGivesItsWarning() {
		open(D);
		click(R.id.me_save);
		// Saving empty text shows a warning dialog, keeps the editor open and writes nothing.
		assertEquals(act.getString(R.string.warning_no_memo), shadowOf(dialog()).getTitle());
		assertFalse(act.isFinishing());
		assertNull(app.findTask(0, D));
	}

	@Test
	public void backAsksOnlyForUnsavedChanges() {
		open(D);
		act.onBackPressed();
		assertTrue(act.isFinishing());
		// With nothing typed, back closes at once without a dialog.
		assertNull(dialog());

		open(D);
		type("Draft");
		act.onBackPressed();
		assertEquals(act.getString(R.string.unsaved_changes_title), shadowOf(dialog()).getTitle());
		// The negative button discards the draft; the positive one, used below, saves it.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
		assertNull(app.findTask(0, D));

		open(D);
		type("Kept");
		act.onBackPressed();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Kept", memo(0, D));
	}

	@Test
	public void speechIsAppendedAndKeptOverResume() {
		open(D);
		type("Milk\n");
		click(R.id.me_speak_now);
		Intent speak = shadowOf(act).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak.getAction());
		// The activity is stopped and its state saved while the recognizer runs, and the result
		// arrives before it starts again, as when the recognizer covers the screen.
		ctl.pause().stop().saveInstanceState(new Bundle());
		ArrayList<String> said = new ArrayList<>();
		said.add("eggs");
		shadowOf(act).receiveResult(speak, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
		ctl.start().resume();
		idle();
		// The spoken "eggs" is appended after the existing text with a capital letter, a full stop
		// and a new line: "Milk\n" + "Eggs.\n".
		assertEquals("Milk\nEggs.\n", text().getText().toString());
	}

	@Test
	public void emailSendsTheMemo() {
		open(D);
		type("Bring cake");
		click(R.id.me_email);
		// The started intent is a chooser; the send intent it wraps carries the memo text and the
		// subject string.
		Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Bring cake", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(act.getString(R.string.memo_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void adBannerShownWhileUnlicensed() {
		open(D);
		LinearLayout footer = act.findViewById(R.id.me_ad_footer);
		// The footer's first child must be the ad banner view.
		assertTrue(footer.getChildAt(0) instanceof AdView);
	}
}
