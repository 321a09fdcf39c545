/*
 * Lets a user who forgot the passcode answer the stored security question. onCreate sets up a
 * full-screen layout, colors it from the cover background and wires the buttons.
 * showSecurityQuestion then loads the app's Password into securityInfo, which verifyAnswer
 * compares against later. A correct answer either shows the passcode in toasts, when no email is
 * stored, or hands the Password to PasscodeSendEmailActivity; in both cases the activity finishes.
 * A wrong or empty answer shows a message and keeps the screen open.
 */
package com.raltanex.ajf.security;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.gallery.ActivityBase;
import app.model.Password;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;

import com.raltanex.ajf.R;

public class PasscodeForgotActivity extends ActivityBase {

    Button cancelButton;
    Button recoverButton;
    TextView questionView;
    EditText answerInput;
    /**
     * Set by showSecurityQuestion and read by verifyAnswer, so the question must be shown before
     * any answer is checked; onCreate keeps that order.
     */
    Password securityInfo;

    private void showSecurityQuestion() {
        this.securityInfo = this.getApp().getPassword();
        String question = this.securityInfo.getQuestion();
        // finish only schedules the close, so execution continues and setText below still runs.
        if (JournalFiles.isEmpty(question)) {
            Toast.makeText(this,
                    this.getString(R.string.PASSCODE_SEC_QUESTION_NOTSET), Toast.LENGTH_LONG)
                    .show();
            this.finish();
        }

        this.questionView.setText(question);
    }

    private void closeActivity() {
        this.finish();
    }

    private void verifyAnswer() {
        String answer = this.answerInput.getText().toString();
        // An empty answer is rejected before any comparison, so the stored answer is never tested
        // against "".
        if (JournalFiles.isEmpty(answer)) {
            Toast.makeText(this,
                    this.getString(R.string.PASSCODE_ENTER_ANSWER), Toast.LENGTH_LONG).show();
        } else {
            // The comparison is exact and case-sensitive: "Paris" does not match "paris".
            if (answer.equals(this.securityInfo.getAnswer())) {
                Toast.makeText(this,
                        this.getString(R.string.PASSCODE_ANSWER_CORRECT), Toast.LENGTH_SHORT)
                        .show();

                // Whether an email is stored decides between showing the passcode here and sending
                // it through PasscodeSendEmailActivity.
                if (JournalFiles.isEmpty(this.securityInfo.getEmail())) {
                    Toast.makeText(this,
                            this.getString(R.string.PASSCODE_SHOW_HERE), Toast.LENGTH_LONG).show();
                    Toast.makeText(
                            this,
                            this.getString(R.string.PASSCODE_PASSCODE) + this.securityInfo.getPasscode(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, PasscodeSendEmailActivity.class);
                    // putExtra accepts only Serializable or Parcelable objects, so Password must
                    // stay one of those.
                    intent.putExtra("APassword", this.securityInfo);
                    this.startActivity(intent);
                }

                // Finishes after either recovery path; a wrong answer skips this and the screen
                // stays open.
                finish();
            } else {
                Toast.makeText(this,
                        this.getString(R.string.PC_WRONG_ANSWER),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void applyThemeColors() {

        ImageView bg = (ImageView) this.findViewById(R.id.pg_bg_image);
        try {
            // Any failure while building the bitmap keeps the layout's default background.
            bg.setImageBitmap(JournalFiles.createRoundedBitmap(PrefStore.getCoverBg()));
        } catch (Exception exc) {
            // the default background stays
        }

        // pc_forgot_question is also the view that initViews stores in questionView, so the
        // displayed question is colored here too.
        TextView headingQuestion = (TextView) findViewById(R.id.pc_forgot_question);
        TextView headingAnswer = (TextView) findViewById(R.id.pc_forgot_answerHeading);
        // Text stays black unless the cover background counts as dark, in which case it turns
        // white for contrast.
        int color = Color.BLACK;
        if (JournalFiles.isDarkColor(PrefStore.getCoverBg())) {
            color = Color.WHITE;
        }
        headingQuestion.setTextColor(color);
        headingAnswer.setTextColor(color);

    }

    private void initViews() {

        applyThemeColors();

        this.questionView = (TextView) this.findViewById(R.id.pc_forgot_question);
        this.answerInput = (EditText) this.findViewById(R.id.pc_forgot_answer);

        this.cancelButton = (Button) this.findViewById(R.id.pc_forgot_cancel);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeForgotActivity.this.closeActivity();
            }
        });

        this.recoverButton = (Button) this.findViewById(R.id.pc_forgot_recover);
        this.recoverButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeForgotActivity.this.verifyAnswer();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.passcode_forgot);
        // Stretches the window to fill the screen in both directions.
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.initViews();
        this.showSecurityQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
