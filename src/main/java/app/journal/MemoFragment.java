/*
 * Edits one memo at a time and stores it as a Task: either a type 0 memo tied to a calendar day,
 * or, when opened from the FAB, a type 10 reminder stamped with the current time.
 * onActivityCreated picks the mode and the task from the launching intent or the saved state.
 * setupViews then fills the editor and wires buttons whose listeners reach the private methods
 * through static bridges. The save paths set memoText to empty and the clear or refresh paths set
 * it to null, so stale text is not restored later. Day navigation saves any non-empty text before
 * loading the neighbouring day's memo.
 */
package app.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.model.Task;

import com.raltanex.ajf.TJApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class MemoFragment extends androidx.fragment.app.Fragment
{
    private EditText textEdit;
    /**
     * Kept as fields so the dialog listeners can reach them through getWarningDialog and
     * getUnsavedDialog.
     */
    private AlertDialog warningDialog, unsavedDialog;
    private Button deleteButton;

    /**
     * Memo being edited, or null for a new one; the save paths update it in place or insert a new
     * Task when it is null.
     */
    private Task task = null;
    /**
     * Static application object, set in onActivityCreated, used for every find, insert, update and
     * delete.
     */
    private static TJApplication app;
    /**
     * Static so unsaved text outlives this instance. onSaveInstanceState, confirmExit and validateMemo write it,
     * and setupViews and onResume put it back in the editor when it is not empty.
     */
    private static String memoText;
    /**
     * Set when the launching intent's AOriginId is fab; switches the screen to reminder mode.
     */
    private boolean fromFab = false;

    /**
     * Day key of the memo being shown, passed to findTask and DateUtil; in FAB mode it is set to
     * Reminders.
     */
    private static String selectedDateId;

    /**
     * Static accessors and bridges used by the anonymous button and dialog listeners.
     */
    public static AlertDialog getUnsavedDialog(MemoFragment frag)
    {
        return frag.unsavedDialog;
    }

    public static void clearMemoStatic(MemoFragment frag)
    {
        frag.clearMemo();
    }

    public static void saveMemoStatic(MemoFragment frag)
    {
        frag.saveMemo();
    }

    public static AlertDialog getWarningDialog(MemoFragment frag)
    {
        return frag.warningDialog;
    }

    public static void deleteMemoStatic(MemoFragment frag)
    {
        frag.deleteTask();
    }

    public static void emailMemoStatic(MemoFragment frag)
    {
        frag.emailMemo();
    }

    public static void addToRemindersStatic(MemoFragment frag)
    {
        frag.addToReminders();
    }

    public static void movePreviousStatic(MemoFragment frag)
    {
        frag.movePrevious();
    }

    public static void moveNextStatic(MemoFragment frag)
    {
        frag.moveNext();
    }

    /**
     * Back-key entry point; it goes through confirmExit so that unsaved text is offered for
     * saving.
     */
    public void handleBack()
    {
        confirmExit();
    }

    /**
     * Stores the editor text as a reminder and finishes with RESULT_OK. An existing task gets the
     * new memo through updateTask, with insertTask as the fallback when updateTask reports 0.
     * Otherwise a new type 10 Task dated now is inserted, with status -1 and no repeat, and only
     * this new-task case shows a confirmation toast. validateMemo has already refreshed memoText
     * and blocked empty text.
     */
    private void addToReminders()
    {
        if (!validateMemo())
        {
            return;
        }

        if (task != null)
        {
            task.setMemo(MemoFragment.memoText);
            int n = app.updateTask(task);

            if (n == 0)
            {
                app.insertTask(task, false);
            }
        }
        else
        {
            Task t = new Task();
            t.setId(-1);
            t.setType(10);
            Calendar cal = Calendar.getInstance();
            Timestamp now = new Timestamp(cal.getTimeInMillis());
            t.setDate(DateUtil.formatDate(now));
            t.setTime(DateUtil.formatTime(now));
            t.setTimestamp(now.getTime());
            t.setStatus(-1);

            t.setCategory(null);
            t.setRepeat(0);
            t.setNote(null);
            t.setMemo(MemoFragment.memoText);
            app.insertTask(t, false);
            Toast.makeText(getActivity(), getString(com.raltanex.ajf.R.string.memo_added_to_reminders), Toast.LENGTH_SHORT).show();
        }
        // Emptied so that setupViews and onResume do not bring back text that has already been stored.
        MemoFragment.memoText = "";
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }

    /**
     * Shows the current task's memo, or an empty editor with Delete hidden when there is none,
     * then updates the date label. memoText is set to null so that onResume does not paint the
     * previous day's text over the new day.
     */
    private void refreshMemoView()
    {
        String txt = null;

        if (this.task != null)
        {
            txt = task.getMemo();
        }

        if (JournalFiles.isNotEmpty(txt))
        {
            textEdit.setText(txt);
            textEdit.setTextColor(Color.BLACK);
            deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            textEdit.setText("");
            deleteButton.setVisibility(View.GONE);
        }
        MemoFragment.memoText = null;

        updateDateLabel();
    }

    /**
     * Saves non-empty text for the current day, moves selectedDateId forward one day and loads
     * that day's type 0 memo. Saving must come first, because saveToDatabase files a new memo
     * under selectedDateId.
     */
    private void moveNext()
    {
        saveIfNotEmpty();
        selectedDateId = DateUtil.getTomorrowDate(selectedDateId);
        task = app.findTask(0, selectedDateId);
        refreshMemoView();
    }

    /**
     * Mirror of moveNext: saves first, then steps selectedDateId back one day and loads that day's
     * memo.
     */
    private void movePrevious()
    {
        saveIfNotEmpty();
        selectedDateId = DateUtil.previousDay(selectedDateId);
        task = app.findTask(0, selectedDateId);
        refreshMemoView();
    }

    /**
     * Drops the pending text and detaches the task, so a later save inserts a new memo rather than
     * updating the old one.
     */
    private void clearMemo()
    {
        MemoFragment.memoText = null;
        textEdit.setText(MemoFragment.memoText);
        task = null;
    }

    /**
     * Writes the memo for the current day and finishes with RESULT_OK; empty text stops at
     * validateMemo's warning and leaves the screen open.
     */
    private void saveMemo()
    {
        if (!validateMemo())
        {
            return;
        }
        saveToDatabase();
        MemoFragment.memoText = "";
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }

    /**
     * Sends memoText through a chooser as an ACTION_SEND_MULTIPLE plain-text intent, with an empty
     * recipient list and the memo_email_title subject.
     */
    private void emailMemo()
    {
        String body = null;

        if (!validateMemo())
        {
            return;
        }

        body = MemoFragment.memoText;

        if (JournalFiles.isEmpty(body))
        {
            warningDialog = new AlertDialog.Builder(getActivity()).setTitle(com.raltanex.ajf.R.string.warning_no_text)
                    .setMessage(com.raltanex.ajf.R.string.warning_no_text_message)
                    .setNeutralButton(com.raltanex.ajf.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            getWarningDialog(MemoFragment.this).cancel();
                        }
                    }).create();
            warningDialog.show();
            return;
        }

        String title = getString(com.raltanex.ajf.R.string.memo_email_title);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
        {
        });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, MemoFragment.memoText);
        startActivity(Intent.createChooser(emailIntent, getString(com.raltanex.ajf.R.string.wj_sendemail)));
    }

    /**
     * Finds the views and wires each button to its static bridge. The editor first gets the task's
     * memo with the cursor placed at its end, and non-empty memoText then overrides it. FAB mode
     * hides Save and the day arrows and shows the reminder button; day mode shows Save and hides
     * the reminder button.
     */
    private void setupViews()
    {
        textEdit = (EditText) (getView().findViewById(com.raltanex.ajf.R.id.me_text));
        textEdit.requestFocus();

        deleteButton = (Button) (getView().findViewById(com.raltanex.ajf.R.id.me_delete));
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                deleteMemoStatic(MemoFragment.this);
            }
        });

        if (task != null)
        {
            textEdit.setText(task.getMemo());
            textEdit.setSelection(task.getMemo().length());
            deleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            textEdit.setText("");
        }

        // Text kept in memoText from an earlier instance wins over the stored memo.
        if (JournalFiles.isNotEmpty(MemoFragment.memoText))
        {
            textEdit.setText(MemoFragment.memoText);
        }

        ImageButton speakButton = (ImageButton) (getView().findViewById(com.raltanex.ajf.R.id.me_speak_now));

        speakButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final Intent speakIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                speakIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(com.raltanex.ajf.R.string.speaker_prompt));
                // onActivityResult checks for 0x20 to recognise the speech result, so both values must stay
                // equal.
                startActivityForResult(speakIntent, 0x20);
            }
        });

        Button emailButton = (Button) (getView().findViewById(com.raltanex.ajf.R.id.me_email));
        emailButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                emailMemoStatic(MemoFragment.this);
            }
        });

        Button saveButton = (Button) (getView().findViewById(com.raltanex.ajf.R.id.me_save));

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                saveMemoStatic(MemoFragment.this);
            }
        });

        Button reminderButton = (Button) (getView().findViewById(com.raltanex.ajf.R.id.me_fab_star));
        reminderButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addToRemindersStatic(MemoFragment.this);
            }
        });

        ImageButton previousButton = (ImageButton) (getView().findViewById(com.raltanex.ajf.R.id.me_leftArrow));
        previousButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                movePreviousStatic(MemoFragment.this);
            }
        });

        ImageButton nextButton = (ImageButton) (getView().findViewById(com.raltanex.ajf.R.id.me_rightArrow));
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                moveNextStatic(MemoFragment.this);
            }
        });

        if (fromFab)
        {
            // Opened from the FAB: no save button and no day navigation,
            // only adding to the reminders
            saveButton.setVisibility(View.GONE);
            reminderButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            saveButton.setVisibility(View.VISIBLE);
            reminderButton.setVisibility(View.GONE);
        }

        // When the license blob fails verification, a banner ad is created and added to the
        // horizontally centred me_ad_footer layout.
        if (PrefStore.verifyLicense(app.getAlicBlob()) == false)
        {
            AdView adView = new AdView(Objects.requireNonNull(getActivity()));
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            LinearLayout footerLayout = (LinearLayout) (getView().findViewById(com.raltanex.ajf.R.id.me_ad_footer));
            footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            footerLayout.addView(adView);
        }
    }

    /**
     * One-button alert built from the given title and message resources; the button cancels it.
     */
    private void showWarning(int title, int message)
    {
        warningDialog = new AlertDialog.Builder(getActivity()).setIcon(com.raltanex.ajf.R.drawable.alert_dialog_icon).setTitle(title)
                .setMessage(message).setNeutralButton(com.raltanex.ajf.R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getWarningDialog(MemoFragment.this).cancel();
            }
        }).create();
        warningDialog.show();
    }

    /**
     * Formats selectedDateId with the date format stored in PrefStore, including the day of week.
     */
    private void updateDateLabel()
    {
        TextView v = (TextView) Objects.requireNonNull(getView()).findViewById(com.raltanex.ajf.R.id.me_label_text);

        String df = PrefStore.getDateFormat();
        v.setText(DateUtil.formatDayOfWeek(df, selectedDateId));
    }

    /**
     * Writes memoText to storage. An existing task is updated, or inserted if updateTask reports
     * 0. Otherwise a new type 0 Task for selectedDateId at 23:59 is inserted.
     */
    private void saveToDatabase()
    {
        if (task != null)
        {
            task.setMemo(MemoFragment.memoText);
            int n = app.updateTask(task);

            if (n == 0)
            {
                app.insertTask(task, false);
            }
        }
        else
        {
            Task t = new Task();
            t.setId(-1);
            // Type 0 is what onActivityCreated, moveNext and movePrevious pass to findTask, so this memo is found
            // again for its day.
            t.setType(0);
            t.setDate(selectedDateId);
            t.setTime("23:59");
            // String concatenation: the int 2359 is appended as text to the day key, so the parser
            // receives the day followed by the 23:59 time.
            long tstamp = DateUtil.parseCompactDateTime(selectedDateId + 2359);
            t.reset();
            t.setTimestamp(tstamp);
            t.setStatus(-1);

            t.setCategory(null);
            t.setRepeat(0);
            t.setNote(null);
            t.setMemo(MemoFragment.memoText);
            app.insertTask(t, false);
        }
    }

    /**
     * Picks the mode from the intent's AOriginId. In FAB mode the day key becomes Reminders and,
     * when ASid is positive, the task arrives serialized in ASchedTask. In day mode the day comes
     * from the saved state or the ADateId extra, and its type 0 memo is looked up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        app = (TJApplication) Objects.requireNonNull(getActivity()).getApplication();

        String oid = getActivity().getIntent().getStringExtra("AOriginId");
        // Any value other than fab, or no extra at all, keeps day mode.
        if (oid != null)
        {
            if (oid.equals("fab"))
            {
                this.fromFab = true;
            }
        }

        if (fromFab)
        {
            task = null;
            MemoFragment.selectedDateId = "Reminders";
            long sid = getActivity().getIntent().getLongExtra("ASid", -1);
            if (sid > 0)
            {
                task = (Task) getActivity().getIntent().getSerializableExtra("ASchedTask");
            }
        }
        else
        {
            // Let's see whether we got a date param. A recreated screen keeps the day it had
            // moved to, so the task below is loaded for that day.
            MemoFragment.selectedDateId = savedInstanceState != null
                    ? savedInstanceState.getString("mSelectedDateId")
                    : getActivity().getIntent().getStringExtra("ADateId");
            task = app.findTask(0, MemoFragment.selectedDateId);
        }

        setupViews();

        // Runs after setupViews so that the saved editor text replaces whatever setupViews put
        // into the editor.
        if (savedInstanceState != null)
        {
            MemoFragment.selectedDateId = savedInstanceState.getString("mSelectedDateId");
            textEdit.setText(savedInstanceState.getString("mMemoText"));
        }
    }

    /**
     * Appends the first speech result, with its first letter capitalised, plus a newline to the
     * editor, and mirrors the full text into memoText. Other request codes, cancelled results and
     * empty result lists are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0x20 && resultCode == Activity.RESULT_OK)
        {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null)
            {
                if (results.size() > 0)
                {
                    String res = JournalFiles.capitalizeFirst(results.get(0));
                    textEdit.append(res + "\n");
                    MemoFragment.memoText = textEdit.getText().toString();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(com.raltanex.ajf.R.layout.memo_fragment, container, false);
    }

    /**
     * Refreshes the date label and restores pending memoText; null or empty text leaves the editor
     * as it was filled.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        updateDateLabel();

        if (JournalFiles.isNotEmpty(MemoFragment.memoText))
        {
            textEdit.setText(MemoFragment.memoText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // onActivityCreated reads these keys back. The text is also copied into memoText so onResume can restore it.
        outState.putString("mSelectedDateId", MemoFragment.selectedDateId);
        outState.putString("mMemoText", textEdit.getText().toString());
        MemoFragment.memoText = textEdit.getText().toString();
    }

    /**
     * Decides whether leaving needs a prompt. It finishes at once when the editor is empty and
     * there is no task, or when a task exists and the text equals its memo. Every other case shows
     * the unsaved-changes dialog, including new text with no task and empty text over an existing
     * memo. Yes saves through addToReminders in FAB mode or saveMemo otherwise; No discards and
     * finishes.
     */
    private void confirmExit()
    {
        MemoFragment.memoText = textEdit.getText().toString();
        if (JournalFiles.isEmpty(MemoFragment.memoText) == true || task != null)
        {
            if (task == null || MemoFragment.memoText.equals(task.getMemo()))
            {
                // No task or text unchanged
                clearMemo();
                Objects.requireNonNull(getActivity()).finish();
                return;
            }
        }

        unsavedDialog = new AlertDialog.Builder(getActivity()).setTitle(com.raltanex.ajf.R.string.unsaved_changes_title)
                .setMessage(com.raltanex.ajf.R.string.unsaved_memo_message)
                .setPositiveButton(com.raltanex.ajf.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (fromFab)
                            addToRemindersStatic(MemoFragment.this);
                        else
                            saveMemoStatic(MemoFragment.this);
                        // The save methods finish the activity themselves; clearMemo afterwards
                        // drops memoText and detaches the task.
                        clearMemoStatic(MemoFragment.this);
                        getUnsavedDialog(MemoFragment.this).dismiss();
                    }
                })
                .setNegativeButton(com.raltanex.ajf.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        getUnsavedDialog(MemoFragment.this).dismiss();
                        MemoFragment.clearMemoStatic(MemoFragment.this);
                        Objects.requireNonNull(getActivity()).finish();
                    }
                }).create();
        unsavedDialog.show();
    }

    /**
     * Copies the editor text into memoText and rejects empty text with a warning. The save,
     * reminder and email paths call it first, so memoText is current when they read it.
     */
    private boolean validateMemo()
    {
        MemoFragment.memoText = textEdit.getText().toString();
        if (JournalFiles.isEmpty(MemoFragment.memoText))
        {
            showWarning(com.raltanex.ajf.R.string.warning_no_memo, com.raltanex.ajf.R.string.warning_no_memo_message);
            return false;
        }
        return true;
    }

    /**
     * Used before a day change; unlike saveMemo it shows no warning for empty text and does not
     * finish the activity.
     */
    private void saveIfNotEmpty()
    {
        MemoFragment.memoText = textEdit.getText().toString();
        if (!JournalFiles.isEmpty(MemoFragment.memoText))
        {
            saveToDatabase();
        }
    }

    /**
     * Deletes the shown task and finishes with RESULT_OK; without a task it does nothing.
     * setupViews and refreshMemoView make the Delete button visible when a memo is shown.
     */
    private void deleteTask()
    {
        if (task != null)
        {
            app.deleteTask(task.getId(), true);
            MemoFragment.memoText = null;
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        }
    }
}
