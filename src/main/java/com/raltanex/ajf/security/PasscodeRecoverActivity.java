/*
 * Records a security question, its answer and an email through getApp().setSecurityQuestion, for
 * later use by the forgot-passcode screen. onCreate builds a full-screen layout, and initViews
 * colors the headings from the cover background and wires cancel and save. saveRecovery checks the
 * fields in order and shows one message per attempt. A successful save finishes the activity; a
 * failed save keeps it open for another try.
 */
package com.raltanex.ajf.security;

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
import app.calendar.JournalFiles;
import app.calendar.PrefStore;

import com.raltanex.ajf.R;

public class PasscodeRecoverActivity extends ActivityBase {

    Button cancelButton;
    Button saveButton;
    EditText questionInput;
    EditText answerInput;
    EditText emailInput;

    private void closeActivity() {
        this.finish();
    }

    private void applyThemeColors() {

        ImageView bg = (ImageView) this.findViewById(R.id.pr_bg_image);
        try {
            // Any failure while building the bitmap keeps the layout's default background.
            bg.setImageBitmap(JournalFiles.createRoundedBitmap(PrefStore.getCoverBg()));
        } catch (Exception exc) {
            // the default background stays
        }

        TextView headingQuestion = (TextView) findViewById(R.id.pc_reco_questionHeading);
        TextView headingAnswer = (TextView) findViewById(R.id.pc_reco_answerHeading);
        TextView headingEmail = (TextView) findViewById(R.id.pc_reco_emailHeading);
        // Headings stay black unless the cover background is dark, in which case they are white.
        int color = Color.BLACK;
        if (JournalFiles.isDarkColor(PrefStore.getCoverBg())) {
            color = Color.WHITE;
        }
        headingQuestion.setTextColor(color);
        headingAnswer.setTextColor(color);
        headingEmail.setTextColor(color);

    }

    private void initViews() {

        this.applyThemeColors();

        this.questionInput = (EditText) this.findViewById(R.id.pc_reco_question);
        this.answerInput = (EditText) this.findViewById(R.id.pc_reco_answer);
        this.emailInput = (EditText) this.findViewById(R.id.pc_reco_email);

        this.cancelButton = (Button) this.findViewById(R.id.pc_reco_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeRecoverActivity.this.closeActivity();
            }
        });
        this.saveButton = (Button) this.findViewById(R.id.pc_reco_save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasscodeRecoverActivity.this.saveRecovery();
            }
        });
    }

    /**
     * The question is checked before the answer, so with both empty only the missing-question
     * message appears. The email is never checked and may be empty.
     */
    private void saveRecovery() {

        int res_id;
        String question = this.questionInput.getText().toString();
        if (JournalFiles.isEmpty(question)) {
            res_id = R.string.PC_QUESTION_MISSING;
        } else {
            String answer = this.answerInput.getText().toString();
            if (JournalFiles.isEmpty(answer)) {
                res_id = R.string.PC_ANSWER_MISSING;
            } else {
                String email = this.emailInput.getText().toString();
                // The boolean returned by the app decides between the success toast plus finish
                // and the failure toast.
                if (this.getApp().setSecurityQuestion(question, answer, email)) {
                    Toast.makeText(this,
                            this.getString(R.string.PC_QUESTION_SET_SUCCESS), Toast.LENGTH_SHORT)
                            .show();
                    this.finish();
                } else {
                    Toast.makeText(this,
                            this.getString(R.string.PC_QUESTION_SET_FAILED), Toast.LENGTH_SHORT)
                            .show();
                }
                // Returns so the validation toast below is skipped; res_id is assigned on every
                // path that reaches it.
                return;
            }
        }

        Toast.makeText(this, this.getString(res_id), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.passcode_recover);
        // Stretches the window to fill the screen in both directions.
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.initViews();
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
