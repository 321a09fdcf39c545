/*
 * Opens settings entries the way a user would, from MonthlyActivity's menu through CalPreferences,
 * and follows each fired intent into the activity it names. The before method keeps the calendar's
 * controller and the settings activity in fields. Helpers click a preference by title, build an
 * activity from an intent's class name, and send raw touch events to ColorPickerActivity's circle
 * and sliders. Colours are checked through PrefStore's static getters, so a pick is verified where
 * the rest of the app reads it.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.PrefStore;
import app.model.Journal;

import com.raltanex.ajf.activities.ColorPickerActivity;
import com.raltanex.ajf.preferences.CalPreferences;
import com.raltanex.ajf.views.JournalTextView2;
import com.raltanex.ajf.widget.ExpandableHeightGridView;

import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Colour settings, default colours, help and web pages, and the journal body view and grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorsHelpTest {
	/**
	 * Package prefix of the picker's intent actions; each action appends a name ending in _SET.
	 */
	static final String A = "com.raltanex.ajf.";
	/**
	 * Kept so a test can pause and resume the calendar around a settings result.
	 */
	ActivityController<MonthlyActivity> ctl;
	MonthlyActivity cal;
	/**
	 * The intent the menu fired, reused when the calendar is handed its settings result.
	 */
	Intent prefIntent;
	PreferenceActivity prefs;

	/** The app's start, then its settings screen opened from the calendar's menu. */
	@Before
	public void start() {
		ctl = Robolectric.buildActivity(MonthlyActivity.class).setup();
		cal = ctl.get();
		idle();
		shadowOf(cal).clickMenuItem(R.id.cal_preferences);
		// The started intent is captured rather than run, and the settings activity is then built
		// from it by hand.
		prefIntent = shadowOf(cal).getNextStartedActivity();
		prefs = Robolectric.buildActivity(CalPreferences.class, prefIntent).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the settings entry with this title and returns the intent it starts. */
	Intent entry(String title) {
		ListView list = prefs.getListView();
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
				// Clicking by position lets the preference screen fire the entry's intent, which
				// is captured next.
				list.performItemClick(null, p, p);
				return shadowOf(prefs).getNextStartedActivity();
			}
		}
		throw new AssertionError(title);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		// The component's class name chooses the activity class, which is why the cast to T is
		// unchecked.
		T a = (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		idle();
		return a;
	}

	static void touch(View v, float x, float y, int... actions) {
		// Each action becomes its own event at the same point, so DOWN then UP makes a tap.
		for (int action : actions)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses and releases the centre circle: the pick is confirmed. */
	static void confirm(ColorPickerActivity p) {
		View c = p.colorCircle;
		touch(c, c.getWidth() / 2f, c.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	/** A touch on the ring right of the centre (angle 0) picks red. */
	static void pickRed(ColorPickerActivity p) {
		touch(p.colorCircle, p.colorCircle.getWidth() - 2, p.colorCircle.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	@Test
	public void coverColourPickedIsStoredAndTheCalendarFollows() throws Exception {
		Intent i = entry("Cover colour");
		assertEquals(A + "COVER_COLOR_SET", i.getAction());
		ColorPickerActivity p = open(i);
		// Before any pick, the picker shows the stored cover colour.
		assertEquals(PrefStore.getCoverBg(), p.colorCircle.getColor());
		pickRed(p);
		confirm(p);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// Confirming wrote the pick to PrefStore itself, not only into the result intent.
		assertEquals(Color.RED, PrefStore.getCoverBg());

		ctl.pause();
		// The calendar gets a cancelled settings result between pause and resume, as when
		// returning from settings, and resuming must redraw the cover in the new colour.
		shadowOf(cal).receiveResult(prefIntent, Activity.RESULT_CANCELED, null);
		ctl.resume();
		idle();
		Bitmap cover = ((BitmapDrawable) ((ImageView) cal.findViewById(R.id.cal_bg_image)).getDrawable()).getBitmap();
		assertEquals(Color.RED, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
	}

	@Test
	public void defaultColoursRestoreTheCover() throws Exception {
		// The cover starts non-default, so the reset is visible.
		PrefStore.setCoverBg(Color.RED);
		Activity a = open(entry("Default colours"));
		// The entry does its work during startup and is already finishing before any screen is
		// used.
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.default_colors_restored), ShadowToast.getTextOfLatestToast());
		// 0xFF1589FF is the cover colour the defaults restore.
		assertEquals(0xFF1589FF, PrefStore.getCoverBg());
	}

	@Test
	public void helpListsItsTopicsAndOpensOne() throws Exception {
		HelpViewerActivity h = open(entry("Help"));
		ListView list = h.getListView();
		// There are seven topics. Clicking index 3 expands it, and a row built afterwards for that
		// position shows its body text.
		assertEquals(7, list.getCount());
		list.performItemClick(null, 3, 3);
		HelpViewerActivity.HelpItemView row = (HelpViewerActivity.HelpItemView) list.getAdapter().getView(3, null, list);
		assertEquals(h.getString(R.string.RM_BACKUP), row.titleView.getText().toString());
		assertEquals(h.getString(R.string.RM_BACKUP_INFO), row.bodyView.getText().toString());
		assertEquals(View.VISIBLE, row.bodyView.getVisibility());
	}

	@Test
	public void webEntriesFireTheirViewIntents() throws Exception {
		// Each pair holds an entry title and the ending the opened address must have.
		String[][] cases = { { "Web site", "/index.html" }, { "Privacy policy", "/privacy.html" } };
		for (String[] c : cases) {
			Activity a = open(entry(c[0]));
			// The entry's activity forwards to ACTION_VIEW and finishes straight away.
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString(), view.getDataString().endsWith(c[1]));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void bodyTextAndAttachmentGridInflateAndDrawInTheJournalView() {
		Journal j = new Journal("2026-03-04");
		j.setType("j");
		j.setTitle("T");
		j.setText("one\ntwo");
		PrefStore.setWjLineColor(Color.BLUE);	// the rules' colour
		((TJApplication) cal.getApplication()).insertJournal(j, false);
		ViewJournalActivity v = Robolectric.buildActivity(ViewJournalActivity.class,
				new Intent(cal, ViewJournalActivity.class).putExtra("AJournal", j)).setup().get();
		idle();
		assertTrue(v.findViewById(R.id.v1j_grid) instanceof ExpandableHeightGridView);
		TextView body = (TextView) v.findViewById(R.id.v1j_text);
		assertTrue(body instanceof JournalTextView2);
		assertEquals("one\ntwo", body.getText().toString());
		// Drawn into a bitmap of the view's laid-out size; real pixels need the class's native
		// graphics mode.
		Bitmap bm = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);
		body.draw(new Canvas(bm));
		boolean ruled = false;
		// A column 20 px in from the right edge, where the two short lines of text do not reach,
		// must hold a pixel with full blue and red under 200, which the blue rules supply.
		for (int y = 0; y < bm.getHeight(); y++)
			ruled |= Color.blue(bm.getPixel(bm.getWidth() - 20, y)) == 255 && Color.red(bm.getPixel(bm.getWidth() - 20, y)) < 200;
		assertTrue(ruled);
	}

	/** Ring angle is the hue; the saturation slider runs colour to black, the value slider white to colour. */
	@Test
	public void hueSaturationAndValueMakeTheReturnedColour() {
		ColorPickerActivity p = Robolectric.buildActivity(ColorPickerActivity.class,
				new Intent().putExtra("extra.COLOR", Color.GREEN)).setup().get();
		idle();
		assertEquals(Color.GREEN, p.colorCircle.getColor());
		int w = p.colorCircle.getWidth(), h = p.colorCircle.getHeight();
		touch(p.colorCircle, w / 2f, h - 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(0xFF8000FF, p.colorCircle.getColor());	// a quarter turn: between magenta and blue
		pickRed(p);
		assertEquals(Color.RED, p.colorCircle.getColor());
		// Both slider presses land halfway. Saturation takes red 0xFF down to 0x80, then value
		// moves each channel halfway to white, so 0x80 becomes 0xC0 and 0x00 becomes 0x80.
		touch(p.saturationSlider, 10, p.saturationSlider.getHeight() / 2f, MotionEvent.ACTION_DOWN);
		assertEquals(0xFF800000, p.colorCircle.getColor());
		touch(p.valueSlider, 10, p.valueSlider.getHeight() / 2f, MotionEvent.ACTION_DOWN);
		assertEquals(0xFFC08080, p.colorCircle.getColor());
		// Started with no action, the picker returns its colour in extra.COLOR and leaves the
		// cover setting untouched.
		int cover = PrefStore.getCoverBg();
		confirm(p);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(0xFFC08080, shadowOf(p).getResultIntent().getIntExtra("extra.COLOR", 0));
		assertEquals(cover, PrefStore.getCoverBg());
	}

	/** Each action reads and writes its own setting; an unknown one starts black. */
	@Test
	public void actionsMapToTheirPreferences() {
		// Pairs each action name with the getter of the setting it edits.
		Object[][] map = {
				{ "VJ_COLOR_SET", (IntSupplier) PrefStore::getVjHeadingBgColor },
				{ "VJ_TASK_COLOR_SET", (IntSupplier) PrefStore::getVjTaskBgColor },
				{ "VJ_TF_COLOR_SET", (IntSupplier) PrefStore::getVjHeadingTfColor },
				{ "VJ_TF_BODY_COLOR_SET", (IntSupplier) PrefStore::getVjBodyBgColor },
				{ "VJ_BODYTEXT_COLOR_SET", (IntSupplier) PrefStore::getVjBodyTfColor },
				{ "VJ_MEMO_BG_COLOR_SET", (IntSupplier) PrefStore::getVjMemoBgColor },
				{ "VJ_MEMO_TF_COLOR_SET", (IntSupplier) PrefStore::getVjMemoTfColor },
				{ "WJ_COLOR_SET", (IntSupplier) PrefStore::getWjLineColor },
				{ "COVER_COLOR_SET", (IntSupplier) PrefStore::getCoverBg },
				{ "CAL_DAY_BG_COLOR_SET", (IntSupplier) PrefStore::getCalDayBgColor },
				{ "CAL7_BG_COLOR_SET", (IntSupplier) PrefStore::getCal7BgColor },
				{ "REMINDERS_TEXTCOLOR_SET", (IntSupplier) PrefStore::getRemindersTextColor },
				{ "REMINDERS_BG_COLOR_SET", (IntSupplier) PrefStore::getRemindersBgColor },
				{ "REMINDERS_TITLE_TEXTCOLOR_SET", (IntSupplier) PrefStore::getRemindersTitleTextColor },
				{ "REMINDERS_TITLE_BG_COLOR_SET", (IntSupplier) PrefStore::getRemindersTitleBgColor } };
		for (int k = 0; k < map.length; k++) {
			IntSupplier get = (IntSupplier) map[k][1];
			ColorPickerActivity p = Robolectric.buildActivity(ColorPickerActivity.class, new Intent(A + map[k][0])).setup().get();
			// Each picker opens on its setting's current value.
			assertEquals((String) map[k][0], get.getAsInt(), p.colorCircle.getColor());
			// The distinct value 0xFF101010 + k lets the inner loop catch a write that hit the
			// wrong setting: every setting from earlier rounds must still hold its own value.
			p.onColorSelected(p.colorCircle, 0xFF101010 + k);
			for (int m = 0; m <= k; m++)
				assertEquals(map[k][0] + " " + map[m][0], 0xFF101010 + m, ((IntSupplier) map[m][1]).getAsInt());
		}
		ColorPickerActivity p = Robolectric.buildActivity(ColorPickerActivity.class, new Intent(A + "OTHER_SET")).setup().get();
		assertEquals(Color.BLACK, p.colorCircle.getColor());
	}

	/** After a rotation the retained pick is still stored in its setting. */
	@Test
	public void pickAfterRotationIsStillStored() {
		ActivityController<ColorPickerActivity> c = Robolectric.buildActivity(ColorPickerActivity.class,
				new Intent(A + "COVER_COLOR_SET")).setup();
		pickRed(c.get());
		// recreate rebuilds the activity as a configuration change does, so c.get() now returns
		// the new instance.
		c.recreate();
		idle();
		assertEquals(Color.RED, c.get().colorCircle.getColor());
		confirm(c.get());
		assertEquals(Color.RED, PrefStore.getCoverBg());
	}
}
