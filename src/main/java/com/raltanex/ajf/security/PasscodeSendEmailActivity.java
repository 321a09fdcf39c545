/*
 * Mails a Password's passcode without holding up the main thread. onCreate takes the Password from
 * the intent and hands it to a new worker thread, where sendPasscode does the send. It then posts
 * a toast and finish back to the UI thread, so the activity shows no layout and closes once the
 * outcome is known.
 */
package com.raltanex.ajf.security;

import android.os.Bundle;
import android.widget.Toast;

import app.calendar.MailSender;
import app.gallery.ActivityBase;
import app.model.Password;

import com.raltanex.ajf.R;

/**
 * Sends the passcode of the Password in the extra "APassword" to its e-mail address, then closes.
 * The sending account is the one in the system properties mail.user and mail.password.
 */
public class PasscodeSendEmailActivity extends ActivityBase {

    private void sendPasscode(Password password) {
        int res_id = R.string.PASSCODE_EMAIL_SENT;
        try {
            String user = System.getProperty("mail.user");
            new MailSender(user, System.getProperty("mail.password")).send(
                    this.getString(R.string.PASSCODE_EMAIL_SUBJECT),
                    this.getString(R.string.PASSCODE_PASSCODE) + password.getPasscode(),
                    user, password.getEmail());
        } catch (Exception ex) {
            // Any exception while reading the properties, building or sending the mail swaps in
            // the failure message; the activity still finishes.
            res_id = R.string.PASSCODE_EMAIL_FAILED;
        }

        final int message = res_id;
        // Toast and finish are posted to the UI thread because this method runs on the worker
        // thread started in onCreate.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(PasscodeSendEmailActivity.this, message, Toast.LENGTH_LONG).show();
                PasscodeSendEmailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Password password = (Password) this.getIntent().getSerializableExtra("APassword");
        new Thread(new Runnable() {

            @Override
            public void run() {
                PasscodeSendEmailActivity.this.sendPasscode(password);
            }
        }).start();
    }
}
