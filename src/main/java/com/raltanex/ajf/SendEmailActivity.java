/*
 * Lets the user pick a date range and, when categories are enabled, a journal category, then
 * gathers the matching journal entries into plain text and hands them to a chooser for sending.
 * The start date comes from the launching intent's "ADateId" extra and also seeds the end date.
 * Both ends are kept as zero-padded year-month-day strings, which the date-picker fragments
 * rewrite through setFromDate and setToDate. The category picker fragment reloads the shared
 * static journal lists before each display and reports the chosen index back to
 * onCategorySelected. Sending first runs validateDateRange, which shows an alert and stops on a
 * reversed range or one over 365 days.
 */
package com.raltanex.ajf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.CalendarDay;
import app.model.Category;
import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SendEmailActivity extends Activity  {

	public Button sendButton;
	public Button cancelButton;
	public Button fromDateButton;
	public Button toDateButton;
	public Button categoryButton;
	public TextView categoryLabel;
	public AlertDialog alertDialog;
	public String fromDate = null;
	public String toDate = null;
	public static TJApplication app;
	
	/**
	 * Static, so these persist across instances; journalNames holds the journals' names shifted by
	 * two reserved entries, and currentJournal is set to null when categories are disabled.
	 */
	public static ArrayList<Category> journals = null;
    public static String[] journalNames = null;
    public static Category currentJournal = null;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (TJApplication) this.getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		// The passed date becomes both ends of the range, so by default a single day is sent.
		fromDate = (String) this.getIntent().getSerializableExtra("ADateId");
		toDate = fromDate;
		
		// Replaces any category left in the static field by an earlier instance with the saved
		// selection.
		currentJournal = new Category(PrefStore.getCatSelected());

		setContentView(R.layout.send_email);
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the categories setting on each resume, since it may have changed while
		// another screen was on top; the null checks return early when the views are not bound
		// yet.
		if(PrefStore.isCatsEnabled()){
			if(currentJournal == null){
				currentJournal = new Category(PrefStore.getCatSelected());
			}
			if(categoryButton == null) {
				return;
			}
			categoryButton.setVisibility(View.VISIBLE);
		} else{
			currentJournal = null;
			if(categoryButton == null) {
				return;
			}
			categoryButton.setVisibility(View.GONE);
		}
	}

	public void showCategoryPicker(){
		DialogFragment f = CategoryPickerFragment.newInstance();
		f.show(getFragmentManager(), "se");
	}

	public void showFromDatePicker(){
		DialogFragment f = new FromDatePickerFragment();
		f.show(getFragmentManager(), "fdp");
	}
	
	
	public void showToDatePicker(){
		DialogFragment f = new ToDatePickerFragment();
		f.show(getFragmentManager(), "fdp");
	}
	
	public static class CategoryPickerFragment extends DialogFragment {

		public static CategoryPickerFragment newInstance() {
			return new CategoryPickerFragment();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained so the picker survives configuration changes; onDestroyView below relies on
			// this flag.
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			((SendEmailActivity) getActivity()).reloadJournals();
			// Names are reloaded just before the list is built, so categories added in the editor
			// appear; no item is preselected (-1), and the clicked index goes to
			// onCategorySelected.
			return new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.ic_popup_reminder)
					.setTitle(R.string.alert_dialog_label_actions)
					.setSingleChoiceItems(getJournalNames(), -1, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							((SendEmailActivity) getActivity()).onCategorySelected(whichButton);

						}
					}
							)
							.create();
		}

		@Override
		public void onDestroyView() {
			Dialog dialog = getDialog();
			if (dialog != null && getRetainInstance()) {
				// Clearing the dismiss message keeps the retained dialog from being dismissed when
				// its view is torn down on a configuration change.
				dialog.setDismissMessage(null);
			}
			super.onDestroyView();
		}

	}

	public final void initViews(){
		applyTheme();
		
		// A date that fails to parse falls back to today; both ends are then rewritten from the
		// calendar, so they share setFromDate's format.
		Calendar cal = DateUtil.parseDateToCalendar(fromDate);
		if(cal ==null){
			cal = Calendar.getInstance();
		}
		this.setFromDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
		this.setToDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
		
		fromDateButton = (Button) this.findViewById(R.id.se_fromDatePicker);
		fromDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFromDatePicker();
			}
		});
		
		toDateButton = (Button) this.findViewById(R.id.se_toDatePicker);
		toDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showToDatePicker();
            }
        });
		

		categoryLabel = (TextView)this.findViewById(R.id.se_catLabel);
		if(PrefStore.isCatsEnabled()) {	
			categoryLabel.setVisibility(View.VISIBLE);
			updateCategoryLabel();
		} else{
			categoryLabel.setVisibility(View.GONE);
		}
		
		sendButton = (Button) this.findViewById(R.id.seSend);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail();
			}
		});

		categoryButton = (Button) this.findViewById(R.id.se_label);
		if(PrefStore.isCatsEnabled()){
			categoryButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			showCategoryPicker();
	    			updateCategoryLabel();
	    		}
	    	});				
			categoryButton.setVisibility(View.VISIBLE);
		} else{
			categoryButton.setVisibility(View.GONE);
		}

		cancelButton = (Button) this.findViewById(R.id.seCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public final void sendEmail(){
		if(!validateDateRange()){
			return;
		}
		Intent intent = null;
		String subject = getString(R.string.email_subject);

		// The query result is copied into a HashMap keyed by each entry's position as a string.
		Map<String, CalendarDay> unsortedJournals = app.queryJournalRows(fromDate, toDate, 
				currentJournal);
		Map<String, CalendarDay> entries = new HashMap<String, CalendarDay>();
		entries.putAll(unsortedJournals);
		int size = entries.size();
		if(size > 0){
			StringBuilder jb = new StringBuilder();
			//entries are keyed by their position as a string
			for(int i=0;i<size;i++) {
				// Looking entries up by "0", "1" … size-1 emits them in position order rather than
				// hash order; a missing key is skipped, so with keys "0" and "2" only entry "0" is
				// printed, because the loop stops at "1".
				CalendarDay journalEntry = entries.get(String.valueOf(i));
				if(journalEntry == null){
					continue;
				}
				jb.append(journalEntry.dateId);
				jb.append(" " + journalEntry.time + "\n");
				jb.append(journalEntry.title + "\n");
				jb.append(journalEntry.text + "\n\n\n");
			}

			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// An empty array sets no recipients in the mail app.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			if(PrefStore.isCatsEnabled()){
				// The category name is added to the subject in brackets; onResume gives
				// currentJournal a value whenever categories are enabled.
				subject = subject + " - " + "[" + currentJournal.getName() + "]";
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, jb.toString());
			startActivity(Intent.createChooser(intent, getString(R.string.wj_sendemail)));
			// Finishing right after the chooser starts means this screen is not returned to.
			this.finish();	
		} else{
			showAlert(R.string.no_journals, R.string.no_journals_to_send);
		}
	}

	public final boolean validateDateRange(){
		int title;
		int message;
		// Comparing the strings orders them correctly only because both are zero-padded
		// year-month-day, e.g. "Y-01-09" sorts before "Y-01-10".
		boolean isValidRange = false;
		//User has selected a range where the second date is less than the
		//first date, so show an alert and stay on this page
		if(toDate.compareTo(fromDate) <0){
			title = R.string.from_date_in_past;
			message = R.string.from_date_in_past_message;
			showAlert(title, message);
			isValidRange = false;
		} else{
			/*
				If the user is attempting to open up a range that is longer than a year
				(365 days), show an alert and stay on this page.
			*/
			if((DateUtil.daysBetween(fromDate+"0000", toDate+"2359")) <= 365){
				// A span of exactly 365 days is still accepted.
				isValidRange = true;
			} else{
				title = R.string.too_many_days;
				message = R.string.max_days_reached;
				showAlert(title, message);
				isValidRange = false;
			}
		}
		return isValidRange;
	}

	public final void updateCategoryLabel(){
		String catLabel = null;
		// A null category, or one with no name, is shown as all journals.
		if(currentJournal ==null || currentJournal.getName() == null){
			catLabel = "[" + "All Journals]";
		} else{
			catLabel = "[" + currentJournal.getName() + "]";
		}
		categoryLabel.setText(catLabel);
	}

	public final void loadJournals(){
		String[] journalArray;

		journals = app.getCategories();
		//first entries are *Manage labels* and *All Journals*
		journalArray = new String[journals.size() + 2];
		// Indexes 0 and 1 are reserved, so journalNames[i + 2] names journals.get(i).
		journalArray[0] = "Manage labels";
		journalArray[1] = "All Journals";
		// Example: categories A and B give {"Manage labels", "All Journals", "A", "B"}.
		for(int i = 0; i < journals.size();i++) {
			Category journal = journals.get(i);
			journalArray[i+2] = journal.getName();
		}
		journalNames = journalArray;
	}

	/**
	 * Static so the picker fragment can read the names without holding the activity.
	 */
	public static String[] getJournalNames(){
		return journalNames;
	}

	private void reloadJournals(){
		loadJournals();
	}

	public static class FromDatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker always opens on today's date, not on the current fromDate.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Stores the chosen date first, then shows it on the button in the saved date format.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			((SendEmailActivity) getActivity()).setFromDate(year, month, day);
			((SendEmailActivity) getActivity()).fromDateButton.setText(
					DateUtil.formatDayOfWeekFallback(PrefStore.getDateFormat(), 
							SendEmailActivity.getFromDate((SendEmailActivity) getActivity())));
		}
	}

	public static class ToDatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Same flow as the from-date picker, applied to the end of the range.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			((SendEmailActivity) getActivity()).setToDate(year, month, day);
			((SendEmailActivity) getActivity()).toDateButton.setText(
					DateUtil.formatDayOfWeekFallback(PrefStore.getDateFormat(), SendEmailActivity.getToDate(
							(SendEmailActivity) getActivity())));
		}
	}

	public static String padTwoDigits(int digit)
	{
		// Example: 7 gives "07", 12 gives "12".
		return (digit>=10) ? String.valueOf(digit) : "0"+String.valueOf(digit);
	}

	public void setFromDate(int year, int month, int day){
		// Month arrives zero-based from Calendar and DatePicker, hence month+1: year Y, month 0,
		// day 5 gives "Y-01-05".
		fromDate = year+"-"+(padTwoDigits(month+1))+"-"+
				padTwoDigits(day);
	}

	public void setToDate(int year, int month, int day){
		toDate = year+"-"+(padTwoDigits(month+1))+"-"+
				padTwoDigits(day);
	}

	public static String getFromDate(SendEmailActivity activity){
		return activity.fromDate;
	}

	public static String getToDate(SendEmailActivity activity){
		return activity.toDate;
	}

	public final void showAlert(int title, int message){
		alertDialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.alert_dialog_icon)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancels whichever dialog showAlert stored last in alertDialog.
				getAlertDialog(SendEmailActivity.this).cancel();
			}
		})
		.create();
		alertDialog.show();
	}

	public static AlertDialog getAlertDialog(SendEmailActivity activity){
		return activity.alertDialog;
	}


	public void onCategorySelected(int position) {
		if(position == 0){
			//allow user to add another category		
			startActivity(new Intent(this, CategoryEditorActivity.class));
		} else {
			// Position indexes journalNames directly; position 1 ("All Journals") matches no
			// category unless one has that name, so it becomes a new Category with that name.
			String catName = journalNames[position];
			Category cat = findJournalByName(catName);
			currentJournal = (cat != null) ? cat : new Category(catName);
			updateCategoryLabel();
		}
	}

	public final Category findJournalByName(String name){
		for(int i = 0; i < journals.size(); i++) {
			Category category = journals.get(i);
			// The first match wins if names repeat; null is returned when none match.
			if(category.getName().equals(name)){
				return category;
			}
		}
		return null;
	}

    public final void applyTheme(){
        ImageView image = (ImageView) findViewById(R.id.se_bg_image);
        // Any failure while building the cover bitmap is ignored, leaving the image unset; the
        // title color is then picked for contrast with the cover background.
        try {
            image.setImageBitmap(JournalFiles.createRoundedBitmap(PrefStore.getCoverBg()));
        } catch(Exception nullImage){
        }
        TextView textView = (TextView) findViewById(R.id.se_title);
        textView.setTextColor(JournalFiles.isDarkColor(PrefStore.getCoverBg()) ? Color.WHITE : Color.BLACK);
    }
}
