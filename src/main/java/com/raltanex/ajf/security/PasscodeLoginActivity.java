/*
 * Collects a passcode from an on-screen keypad and reports the outcome to the caller through a
 * result Intent. Its "APasscodeResult" extra says whether the check succeeded or failed. Each
 * key's tag string is appended to passcodeBuilder, and updateDisplay shows the text plain or
 * masked according to the checkbox. The login button checks the built string with
 * getApp().checkPasscode; cancel and the back key report failure; the forgot button opens
 * PasscodeForgotActivity when a security question exists. onCreate wires the keypad and views
 * first, then checkPasscodeSet reports success at once if no passcode is stored.
 */
package com.raltanex.ajf.security;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.gallery.ActivityBase;
import app.model.Password;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;

import com.raltanex.ajf.R;

public class PasscodeLoginActivity extends ActivityBase {

    /**
     * Null until the first key press. After a wrong attempt it becomes an empty builder, not null.
     */
    private StringBuilder passcodeBuilder = null;
    private CheckBox showPasscodeBox;
    private TextView passcodeDisplay;

    Button cancelButton;
    Button loginButton;
    Button forgotButton;


    /**
     * Receives the tag of the pressed key; the "A" and "B" keys append those letters just as
     * digits are appended.
     */
    public void appendDigit(String digit) {

        if (this.passcodeBuilder == null) {
            this.passcodeBuilder = new StringBuilder();
        }

        this.passcodeBuilder.append(digit);
        this.updateDisplay();
    }


    private void checkPasscode() {
        // Only the never-typed state shows the missing-passcode message. After a wrong attempt the
        // builder is empty, so login sends "" to checkPasscode.
        if (this.passcodeBuilder == null) {
            Toast.makeText(this, this.getString(R.string.PC_MISSING), Toast.LENGTH_SHORT)
                    .show();
        } else {
            String passcode = this.passcodeBuilder.toString();
            if (this.getApp().checkPasscode(passcode)) {
                this.finishWithSuccess();
            } else {
                // Discards the rejected entry so the next attempt starts blank.
                this.passcodeBuilder = new StringBuilder();
                this.updateDisplay();
                Toast.makeText(this, this.getString(R.string.PC_WRONG_PASSCODE),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkPasscodeSet() {
        /* If there is no passcode set, directly redirect */
        Password password = this.getApp().getPassword();
        String passcode = password.getPasscode();
        if (JournalFiles.isEmpty(passcode)) {
            Toast.makeText(this,
                    this.getString(R.string.PASSCODE_PASSWORD_NOTSET), Toast.LENGTH_LONG).show();
            // Reached from onCreate, after the views exist, so the toast and result are set before
            // the screen is ever used.
            this.finishWithSuccess();
        }
    }

    private void updateDisplay() {
        if (this.showPasscodeBox.isChecked()) {
            // Reads passcodeBuilder directly, so it relies on a builder having been created.
            this.passcodeDisplay.setText(this.passcodeBuilder.toString());
        } else {
            // replaceAll takes a regex, and "." matches any character, so "1234" displays as
            // "****".
            this.passcodeDisplay.setText(this.passcodeBuilder.toString().replaceAll(".", "*"));
        }
    }

    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("APasscodeResult", "APasscodeResultSuccess");
        // Success and failure both return RESULT_OK, so callers must read the APasscodeResult
        // extra to tell them apart.
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void finishWithFailure() {
        Intent intent = new Intent();
        intent.putExtra("APasscodeResult", "APasscodeResultFailed");
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void openForgotScreen() {
        Password password = this.getApp().getPassword();
        String question = password.getQuestion();
        // Without a security question the forgot screen would close at once, so the user is told
        // here instead.
        if (JournalFiles.isEmpty(question)) {
            Toast.makeText(this,
                    this.getString(R.string.PASSCODE_SEC_QUESTION_NOTSET_USER), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, PasscodeForgotActivity.class);
            this.startActivity(intent);
            // Finishes without setting a result, so the caller receives RESULT_CANCELED rather
            // than either extra value.
            this.finish();
        }
    }

    private View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every keypad button shares this listener; the tag set in setupKeypad is the text
            // that gets appended.
            String tag = (String) v.getTag();
            PasscodeLoginActivity.this.appendDigit(tag);
        }
    };

    /**
     * Tags twelve buttons: 1 to 9, then A, 0 and B in the bottom row.
     */
    public void setupKeypad() {
        Button button;

        button = (Button) this.findViewById(R.id.pc_tableRow01Col1);
        button.setTag(String.valueOf(1));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col2);
        button.setTag(String.valueOf(2));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col3);
        button.setTag(String.valueOf(3));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col4);
        button.setTag(String.valueOf(4));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col5);
        button.setTag(String.valueOf(5));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col6);
        button.setTag(String.valueOf(6));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col7);
        button.setTag(String.valueOf(7));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col8);
        button.setTag(String.valueOf(8));
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col9);
        button.setTag(String.valueOf(9));
        button.setOnClickListener(this.keyClickListener);

        // Tags are plain strings, so a letter is handled the same way as a digit.
        button = (Button) this.findViewById(R.id.pc_tableRow01ColA);
        button.setTag("A");
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01Col0);
        button.setTag("0");
        button.setOnClickListener(this.keyClickListener);

        button = (Button) this.findViewById(R.id.pc_tableRow01ColB);
        button.setTag("B");
        button.setOnClickListener(this.keyClickListener);
    }

    private void applyThemeColors() {

        ImageView bg = (ImageView) this.findViewById(R.id.pc_bg_image);
        try {
            bg.setImageBitmap(JournalFiles.createRoundedBitmap(PrefStore.getCoverBg()));
        } catch (Exception exc) {
            // the default background stays
        }

        TextView headingPasscode = (TextView) findViewById(R.id.pc_passcodeHeading);
        TextView passcodeText = (TextView) this.findViewById(R.id.pc_passcodeText);
        TextView labelCb = (TextView) findViewById(R.id.pc_label_cb);
        // Black text by default, switched to white when the cover background is dark.
        int color = Color.BLACK;
        if (JournalFiles.isDarkColor(PrefStore.getCoverBg())) {
            color = Color.WHITE;
        }
        headingPasscode.setTextColor(color);
        passcodeText.setTextColor(color);
        labelCb.setTextColor(color);
    }

    private void initViews() {

        applyThemeColors();

        this.passcodeDisplay = (TextView) this.findViewById(R.id.pc_passcodeText);
        this.showPasscodeBox = (CheckBox) this.findViewById(R.id.pc_show_cb);
        this.showPasscodeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                PasscodeLoginActivity.this.updateDisplay();
            }
        });

        this.cancelButton = (Button) this.findViewById(R.id.pc_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeLoginActivity.this.finishWithFailure();
            }
        });
        this.loginButton = (Button) this.findViewById(R.id.pc_set_login);
        // The login and forgot buttons get their icons here rather than from the layout.
        this.loginButton.setBackgroundResource(R.drawable.login_icon);
        this.loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeLoginActivity.this.checkPasscode();
            }
        });

        this.forgotButton = (Button) this.findViewById(R.id.pc_forgot);
        // The forgot button is made visible on every launch.
        this.forgotButton.setVisibility(View.VISIBLE);
        this.forgotButton.setBackgroundResource(R.drawable.email_icon);
        this.forgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeLoginActivity.this.openForgotScreen();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.passcode);
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.setupKeypad();
        this.initViews();
        // Runs after the keypad and views are ready, because it may finish immediately with
        // success.
        this.checkPasscodeSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the same failure result as the cancel button. Returning true consumes the key
        // so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("APasscodeResult", "APasscodeResultFailed");
            this.setResult(RESULT_OK, intent);
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
