/*
 * Drives the e-mail export screen under Robolectric against journals inserted in setUp, checking
 * the text and subject of the ACTION_SEND intent wrapped in a chooser, the label filter, the "use
 * labels" setting and the date range checks. setUp turns labels on, reloads the label preferences
 * and adds a Work label before inserting four journals: three on the two days the tests send and
 * one later, outside every range. Helpers open the screen for a start date, press Send and unwrap
 * the chooser, pick a label from the dialog list and read the latest alert's title. Each dialog
 * step idles the main looper so posted work has run before the asserts.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calendar.PrefStore;
import app.model.Category;
import app.model.Journal;

import com.raltanex.ajf.preferences.CalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendEmailTest {
	TJApplication app;
	/**
	 * ALL holds the first day's two Personal entries in time order, each written as a date-time
	 * line, a title line and a text line, followed by blank lines. WORK is the single entry of the
	 * next day, and sending both days is expected to give ALL followed by WORK.
	 */
	static final String ALL = "2026-03-02 10:00\nBreakfast\neggs\n\n\n2026-03-02 18:00\nDinner\nsoup\n\n\n";
	static final String WORK = "2026-03-03 09:00\nMeeting\nnotes\n\n\n";

	@Before
	public void setUp() {
		app = (TJApplication) RuntimeEnvironment.getApplication();
		// The preference must be committed before loadCatPrefs reads it, or the label row and
		// filter would not be in use.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("catsPref", true).commit();
		PrefStore.loadCatPrefs(app);
		app.addCategory(new Category("Work"));
		journal("2026-03-02", "10:00", "Breakfast", "eggs", "Personal");
		journal("2026-03-03", "09:00", "Meeting", "notes", "Work");
		journal("2026-03-02", "18:00", "Dinner", "soup", "Personal");
		journal("2026-03-05", "08:00", "Later", "out of range", "Personal");
	}

	void journal(String date, String time, String title, String text, String cat) {
		Journal j = new Journal(date);
		j.setType("0302_100000");
		j.setTime(time);
		j.setTitle(title);
		j.setText(text);
		j.setCat(cat);
		// The timestamp is the date digits followed by the time digits, so 10:00 adds 1000 after
		// the date, and later entries get larger numbers.
		j.setTimestamp(Long.parseLong(date.replace("-", "") + time.replace(":", "")));
		app.insertJournal(j, false);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	SendEmailActivity open(String date) {
		return Robolectric.buildActivity(SendEmailActivity.class, new Intent().putExtra("ADateId", date)).setup().get();
	}

	/** Presses Send; returns the e-mail intent, or null when none was started. */
	Intent send(SendEmailActivity se) {
		se.findViewById(R.id.seSend).performClick();
		// Send starts a chooser whose EXTRA_INTENT holds the mail intent. A null from
		// getNextStartedActivity means nothing was started, and the helper then returns null.
		Intent chooser = shadowOf(se).getNextStartedActivity();
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	void pickLabel(SendEmailActivity se, int which) {
		se.findViewById(R.id.se_label).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		idle();
	}

	String latestAlertTitle() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void sendsTheJournalsOfTheRangeForAllOrOneLabel() {
		SendEmailActivity se = open("2026-03-02");
		se.findViewById(R.id.se_toDatePicker).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March, and the picked day stretches the
		// range to cover the Work entry's day.
		picker.updateDate(2026, 2, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After the pick, the button text is expected to end with the chosen day's weekday name.
		assertTrue(((Button) se.findViewById(R.id.se_toDatePicker)).getText().toString().endsWith("Tuesday"));

		Intent mail = send(se);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(ALL + WORK, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("My journal - [All Journals]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		se = open("2026-03-02");
		se.setToDate(2026, 2, 3);
		pickLabel(se, 3);	// Manage labels, All Journals, Personal, Work
		assertEquals("[Work]", ((TextView) se.findViewById(R.id.se_catLabel)).getText().toString());
		// With Work picked, only the Work entry is left in the mail text.
		assertEquals(WORK, send(se).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void labelListStartsWithManageLabelsThenAllJournals() {
		SendEmailActivity se = open("2026-03-02");
		// Picking Work and then All Journals shows that All Journals clears the filter again. With
		// the default one-day range, only ALL is sent.
		pickLabel(se, 3);
		pickLabel(se, 1);
		assertEquals("[All Journals]", ((TextView) se.findViewById(R.id.se_catLabel)).getText().toString());
		assertEquals(ALL, send(se).getStringExtra(Intent.EXTRA_TEXT));
		se = open("2026-03-02");
		// Index 0 is not a label; it starts the label editor.
		pickLabel(se, 0);
		assertEquals(CategoryEditorActivity.class.getName(), shadowOf(se).getNextStartedActivity().getComponent().getClassName());
	}

	/** "Use labels" changed in the preferences is seen by the e-mail screen opened from there. */
	@Test
	public void labelSettingFromThePreferencesIsSeen() {
		ActivityController<CalPreferences> prefs = Robolectric.buildActivity(CalPreferences.class).setup();
		((CheckBoxPreference) prefs.get().findPreference("catsPref")).setChecked(false);
		// Only after the preference screen is paused is the e-mail screen expected to see the
		// unchecked setting and hide the label row.
		prefs.pause();
		assertEquals(View.GONE, open("2026-03-02").findViewById(R.id.se_label).getVisibility());
	}

	@Test
	public void emptyRangeShowsNoJournals() {
		// No journal falls on this start day, so Send starts nothing, raises the no_journals alert
		// and leaves the screen open.
		SendEmailActivity se = open("2026-03-04");
		assertNull(send(se));
		assertEquals(app.getString(R.string.no_journals), latestAlertTitle());
		assertFalse(se.isFinishing());
	}

	@Test
	public void rangeMustRunForwardAndSpanAtMost365Days() {
		SendEmailActivity se = open("2026-03-02");
		// A from date later than the screen's date fails with from_date_in_past.
		se.setFromDate(2026, 2, 3);
		assertFalse(se.validateDateRange());
		assertEquals(app.getString(R.string.from_date_in_past), latestAlertTitle());
		// One year back is 365 days here, which passes. One more day makes 366 and fails with
		// too_many_days.
		se.setFromDate(2025, 2, 2);
		assertTrue(se.validateDateRange());
		se.setFromDate(2025, 2, 1);
		assertFalse(se.validateDateRange());
		assertEquals(app.getString(R.string.too_many_days), latestAlertTitle());
	}
}
