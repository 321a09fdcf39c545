/*
 * Drives the passcode screens as activities. The calendar started with the lock on launches
 * PasscodeLoginActivity, and login() builds that screen from the calendar's intent so its result
 * can be fed back with receiveResult. keys() presses keypad buttons found by resource name, and
 * answer() follows the path from the login's forgot button to the question screen. Most tests set
 * the passcode, question and answer directly through the application; the preference test sets
 * them through the settings listener and the recovery screen instead. The last test runs a local
 * SMTP server to receive the recovery e-mail.
 */
package com.raltanex.ajf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import app.calendar.PrefStore;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.raltanex.ajf.preferences.CalPreferences;
import com.raltanex.ajf.security.PasscodeForgotActivity;
import com.raltanex.ajf.security.PasscodeLoginActivity;
import com.raltanex.ajf.security.PasscodeRecoverActivity;
import com.raltanex.ajf.security.PasscodeSendEmailActivity;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The passcode lock: login at the app's start, setting the passcode and question, recovery by answer or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
	TJApplication app;

	@Before
	public void setUp() {
		app = (TJApplication) RuntimeEnvironment.getApplication();
		// Every test starts with the lock on, so opening the calendar launches the login screen.
		PrefStore.setLockEnabled(true);
	}

	/** The app's start with the lock on opens the login screen; it answers the calendar's request. */
	Activity login(ActivityController<MonthlyActivity> cal) {
		// The login screen must be the next activity the calendar started.
		Intent i = shadowOf(cal.get()).getNextStartedActivity();
		assertEquals(PasscodeLoginActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(PasscodeLoginActivity.class, i).setup().get();
	}

	/**
	 * Each character names a key: "12A" presses the buttons with ids pc_tableRow01Col1,
	 * pc_tableRow01Col2 and pc_tableRow01ColA.
	 */
	void keys(Activity a, String ids) {
		for (char c : ids.toCharArray())
			a.findViewById(a.getResources().getIdentifier("pc_tableRow01Col" + c, "id", a.getPackageName())).performClick();
	}

	@Test
	public void wrongPasscodeIsRefusedRightOneOpensCalendar() {
		app.setPasscode("12A");
		ActivityController<MonthlyActivity> cal = Robolectric.buildActivity(MonthlyActivity.class).setup();
		Activity login = login(cal);
		keys(login, "12");
		login.findViewById(R.id.pc_set_login).performClick();
		// A wrong passcode is refused with a toast and the screen stays open; the entry is
		// cleared, so the next keys start fresh.
		assertEquals(login.getString(R.string.PC_WRONG_PASSCODE), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		keys(login, "12A");
		login.findViewById(R.id.pc_set_login).performClick();
		assertTrue(login.isFinishing());
		// The login's result is handed back to the calendar by hand; after success the calendar
		// stays open.
		shadowOf(cal.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertFalse(cal.get().isFinishing());
	}

	@Test
	public void cancelledLoginClosesTheApp() {
		app.setPasscode("12A");
		ActivityController<MonthlyActivity> cal = Robolectric.buildActivity(MonthlyActivity.class).setup();
		Activity login = login(cal);
		login.findViewById(R.id.pc_cancel).performClick();
		shadowOf(cal.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Cancelling returns a result that makes the calendar finish too.
		assertTrue(cal.get().isFinishing());
	}

	@Test
	public void noPasscodeSetLetsIn() {
		Activity login = login(Robolectric.buildActivity(MonthlyActivity.class).setup());
		// With no passcode stored, the login screen lets the user in at once, with a toast and a
		// success result.
		assertEquals(login.getString(R.string.PASSCODE_PASSWORD_NOTSET), ShadowToast.getTextOfLatestToast());
		assertEquals("APasscodeResultSuccess", shadowOf(login).getResultIntent().getStringExtra("APasscodeResult"));
	}

	@Test
	public void keypadShowsStarsOrDigitsAndClearsAfterWrongPasscode() {
		app.setPasscode("99");
		Activity login = login(Robolectric.buildActivity(MonthlyActivity.class).setup());
		TextView display = login.findViewById(R.id.pc_passcodeText);
		keys(login, "1A");
		// Keys are shown masked, one star each, until the show box is checked; each later key is
		// displayed in whichever mode is current.
		assertEquals("**", display.getText().toString());
		login.findViewById(R.id.pc_show_cb).performClick();
		assertEquals("1A", display.getText().toString());
		keys(login, "0");
		assertEquals("1A0", display.getText().toString());
		login.findViewById(R.id.pc_show_cb).performClick();
		assertEquals("***", display.getText().toString());
		// "1A0" is wrong for "99", and the wrong attempt clears the entry, so the next key shows a
		// single star.
		login.findViewById(R.id.pc_set_login).performClick();
		keys(login, "B");
		assertEquals("*", display.getText().toString());
	}

	@Test
	public void preferencesSetPasscodeAndSecurityQuestion() {
		PreferenceActivity prefs = Robolectric.buildActivity(CalPreferences.class).setup().get();
		Preference pc = prefs.findPreference("passcodePref");
		// The listener stores the passcode itself and returns false, so the preference framework
		// does not also store the raw value.
		assertFalse(pc.getOnPreferenceChangeListener().onPreferenceChange(pc, "12A"));
		assertTrue(app.checkPasscode("12A"));
		Activity reco = Robolectric.buildActivity(PasscodeRecoverActivity.class).setup().get();
		((EditText) reco.findViewById(R.id.pc_reco_question)).setText("Pet?");
		((EditText) reco.findViewById(R.id.pc_reco_answer)).setText("Rex");
		reco.findViewById(R.id.pc_reco_save).performClick();
		assertEquals("Pet?", app.getPassword().getQuestion());
		assertEquals("Rex", app.getPassword().getAnswer());
		assertTrue(reco.isFinishing());
	}

	/** From the login screen's "forgot" button to the question screen, answered with the given text. */
	Activity answer(String question, String answer, String email, String given) {
		app.setPasscode("12A");
		app.setSecurityQuestion(question, answer, email);
		Activity login = login(Robolectric.buildActivity(MonthlyActivity.class).setup());
		login.findViewById(R.id.pc_forgot).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(PasscodeForgotActivity.class.getName(), i.getComponent().getClassName());
		Activity forgot = Robolectric.buildActivity(PasscodeForgotActivity.class, i).setup().get();
		// The question screen shows the stored question.
		assertEquals(question, ((TextView) forgot.findViewById(R.id.pc_forgot_question)).getText().toString());
		((EditText) forgot.findViewById(R.id.pc_forgot_answer)).setText(given);
		forgot.findViewById(R.id.pc_forgot_recover).performClick();
		return forgot;
	}

	@Test
	public void rightAnswerShowsPasscodeWrongOneIsRefused() {
		// The answer check is case-sensitive: "rex" is refused for "Rex".
		Activity forgot = answer("Pet?", "Rex", "", "rex");
		assertEquals(forgot.getString(R.string.PC_WRONG_ANSWER), ShadowToast.getTextOfLatestToast());
		assertFalse(forgot.isFinishing());
		((EditText) forgot.findViewById(R.id.pc_forgot_answer)).setText("Rex");
		forgot.findViewById(R.id.pc_forgot_recover).performClick();
		// With no e-mail address, the right answer shows the passcode in a toast and starts no
		// other screen.
		assertEquals(forgot.getString(R.string.PASSCODE_PASSCODE) + "12A", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forgot).getNextStartedActivity());
	}

	@Test
	public void rightAnswerWithEmailSendsPasscodeToLocalSmtpServer() throws Exception {
		int port;
		// Binding port 0 gets a free port from the system; the socket is closed at once so the
		// SMTP server can take that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "localhost", "smtp"));
		smtp.setUser("journal@localhost", "journal@localhost", "secret");
		smtp.start();
		// Pairs of property name and value that point the mail sending at the local server, with
		// the account set above.
		String[] props = { "mail.host", "localhost", "mail.smtp.port", "" + port, "mail.smtp.socketFactory.port", "" + port,
				"mail.smtp.socketFactory.class", "javax.net.SocketFactory", "mail.user", "journal@localhost", "mail.password", "secret" };
		for (int p = 0; p < props.length; p += 2)
			System.setProperty(props[p], props[p + 1]);
		try {
			Activity forgot = answer("Pet?", "Rex", "me@example.org", "Rex");
			Intent i = shadowOf(forgot).getNextStartedActivity();
			assertEquals(PasscodeSendEmailActivity.class.getName(), i.getComponent().getClassName());
			// With an e-mail address, the right answer starts the send screen instead; building
			// that screen sends the message.
			Robolectric.buildActivity(PasscodeSendEmailActivity.class, i).setup();
			// Waits up to 20 seconds for one message.
			assertTrue(smtp.waitForIncomingEmail(20000, 1));
			MimeMessage m = smtp.getReceivedMessages()[0];
			assertEquals("me@example.org", m.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(m).contains("12A"));
		} finally {
			// The system properties are global to the JVM, so they are removed and the server
			// stopped even when an assertion fails.
			for (int p = 0; p < props.length; p += 2)
				System.clearProperty(props[p]);
			smtp.stop();
		}
	}
}
