/*
 * Lists the journal entries for one date in a grid fragment, optionally filtered by category, and
 * opens the tapped entry in a screen chosen by its media-folder status. The selected date,
 * selected entry and category filter are static, so they are shared across instances and with
 * JournalGridFragment. onCreate clears the date and resolves it from the intent; each onResume
 * then builds the header and a fresh adapter and grid fragment, sets the filter, loads the entries
 * into the adapter and adds the action-button fragment for that date. setupList must run before
 * refreshJournals because it creates the adapter that refreshJournals fills and the fragment
 * reads.
 */
package com.raltanex.ajf;

import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapters.JournalListAdapter;
import app.model.Category;
import app.model.Journal;
import app.calendar.DateUtil;
import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.calendar.TextHelper;
import app.journal.ui.FabMenuFragment;

import com.raltanex.ajf.activities.MemoActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewJournalsActivity extends FragmentActivity{

	private static String currentDateId = null;	

	public static String getCurrentDateId() {
		return currentDateId;
	}

	/**
	 * Returns the value it stores so a caller can set and use it in one expression.
	 */
	public static String setCurrentDateId(String currentDateId) {
		ViewJournalsActivity.currentDateId = currentDateId;
		return currentDateId;
	}

	private static Journal currentJournal = null;
	private static Category categoryFilter = null;

	/**
	 * @return the currentJournal
	 */
	public static Journal getCurrentJournal() {
		return currentJournal;
	}

	/**
	 * @param j the currentJournal to set
	 */
	public static Journal setCurrentJournal(Journal j) {
		ViewJournalsActivity.currentJournal = j;
		return j;
	} 

	private static TJApplication application;
	public JournalListAdapter journalAdapter;

	protected void setupList(){

		ArrayList<Journal> journalList = new ArrayList<Journal>();
		// A new empty adapter is made on every resume; the replaced fragment binds whichever
		// adapter the activity holds when its view is created.
		journalAdapter = new JournalListAdapter(this, journalList, PrefStore.isCatsEnabled());

		Fragment f = new JournalGridFragment();
		if(getFragmentManager().findFragmentById(R.id.vj_list_view) == null){
			getFragmentManager().beginTransaction().add(R.id.vj_list_view, f).commit();
		} else {
			getFragmentManager().beginTransaction().replace(R.id.vj_list_view, f).commit();
		}
	}

	/**
	 * The Fragment which contains the GridView and is responsible for
	 * populating it with data.
	 */
	public static class JournalGridFragment extends Fragment implements AdapterView.OnItemClickListener {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.main_gridview, container, false);
			final GridView mGridView = (GridView) v.findViewById(R.id.main_app_gridview);
			mGridView.setAdapter(((ViewJournalsActivity)getActivity()).journalAdapter);
			mGridView.setOnItemClickListener(this);
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The tapped entry's date and the entry itself become the shared selection before any
			// screen is opened.
			ViewJournalsActivity.setCurrentDateId(((ViewJournalsActivity)getActivity()).journalAdapter.getItem(position).getDateId());
			String journalStatus = ((ViewJournalsActivity)getActivity()).journalAdapter.getItem(position).getMediaFolder();
			ViewJournalsActivity.setCurrentJournal(((ViewJournalsActivity)getActivity()).journalAdapter.getItem(position));
			// The media-folder string acts as a status: zero opens MemoActivity for the date,
			// special opens nothing, and other opens the entry in ViewJournalActivity with request
			// 10.
			if (TextHelper.isZeroStatus(journalStatus)){
				Intent intent = new Intent(getActivity(), MemoActivity.class);
				intent.putExtra("ADateId", ViewJournalsActivity.getCurrentDateId());
				startActivity(intent);
			}else if (TextHelper.isSpecialStatus(journalStatus)){
				// these entries open nothing
			}else if (TextHelper.isOtherStatus(journalStatus)){
				Intent intent = new Intent(getActivity(), ViewJournalActivity.class);
				intent.putExtra("AJournal", ViewJournalsActivity.getCurrentJournal());
				startActivityForResult(intent, 10);
			}
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 reloads the view preferences whatever the result code, before the cancel
		// check.
		if (requestCode == 20) PrefStore.loadVjPrefs(getApplicationContext());
		if (resultCode == Activity.RESULT_CANCELED) return;
		// After request 10, the date is taken from the entry selected at tap time.
		if (requestCode == 10 && currentJournal != null) currentDateId = currentJournal.getDateId();
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clearing the shared date makes resolveDateId look it up again instead of reusing one
		// left by an earlier instance.
		currentDateId = null;
		setContentView(R.layout.view_journals);
		application = (TJApplication) getApplication();
		resolveDateId(getIntent());
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}	

	@Override
	public void onResume(){

		super.onResume();
		
		if (currentDateId == null) resolveDateId(getIntent());
		setupHeader();
		setupList();

		boolean catsEnabled = PrefStore.isCatsEnabled();
		// A filter, once chosen, is kept across resumes; when categories are on and none is set
		// yet, the stored default is used if set, else a Category built from null.
		if (catsEnabled){
			if (categoryFilter == null){
				if (PrefStore.isCatDefaultSet()) categoryFilter = new Category(PrefStore.getCatDefault());
				else categoryFilter = new Category(null);
			}
		}else{
			categoryFilter = null;
		}
		refreshJournals();

		Fragment fragment = new FabMenuFragment();  
		Bundle args=new Bundle();
		args.putSerializable("ADateId", currentDateId);
		fragment.setArguments(args);
		if(getFragmentManager().findFragmentById(R.id.vj_fab_fragment) == null){
			getFragmentManager().beginTransaction().add(R.id.vj_fab_fragment, fragment, "fvj").commit();
		} else {
			getFragmentManager().beginTransaction().replace(R.id.vj_fab_fragment, fragment, "fvj").commit();
		}


	}

	private void refreshJournals(){

		// Loads the entries for the current date that match the filter; a null filter is passed
		// when categories are off.
		journalAdapter.setJournals(application.getEntriesForDate(currentDateId, categoryFilter));

	}


	private void shareAllJournals(){
		String subject = getString(R.string.email_subject);
		StringBuilder builder = new StringBuilder();
		// Each entry adds its date and time label on one line, then its title and text, then blank
		// lines, such as "dateId time\ntitle\ntext\n\n\n"; null items are skipped.
		for (int i=0;i<journalAdapter.getCount();i++){
			Journal j = journalAdapter.getItem(i);
			if (j != null){
				builder.append(j.getDateId());
				builder.append(" " + j.getTimeLabel() + "\n");
				builder.append(j.getTitle() + "\n");
				builder.append(j.getText() + "\n\n\n");
			}
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { });
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		startActivity(Intent.createChooser(shareIntent, getString(R.string.wj_sendemail)));
	}

	private void loadBackground() {
		ImageView imgBg = (ImageView) findViewById(R.id.bg_vj_image);
		try{ 
			imgBg.setImageBitmap(JournalFiles.createRoundedBitmap(PrefStore.getCoverBg())); 
		} catch (Exception ex) {} 

	}

	/**
	 * Takes the date from the first of these that gives one: column 1 of the intent's data URI
	 * query, the "ADateId" extra, the application's current date, today's date, and finally the
	 * "ADateIdSearch" extra.
	 */
	private void resolveDateId(Intent i){

		if (i != null){
			// The data URI is read from getIntent(), not from the parameter i.
			Uri uri = getIntent().getData();
			Cursor cursor = null;
			if (uri != null){
				// managedQuery ties the cursor to this activity's lifecycle, so it is not closed
				// here.
				cursor = managedQuery(uri, null, null, null, null);
			}
			if (cursor != null && cursor.moveToFirst()){
				currentDateId = cursor.getString(1);
			}
		}

		if (currentDateId == null){
			currentDateId = (String)getIntent().getSerializableExtra("ADateId");
			if (currentDateId == null){
				currentDateId = application.refreshCurrentDate();
				if (currentDateId == null){
					currentDateId = DateUtil.getTodayDate();
				}
			}
		}

		if (currentDateId == null){
			currentDateId = (String)i.getSerializableExtra("ADateIdSearch");
		}

	}

	private void setupHeader(){

		loadBackground();

		TextView heading = (TextView) findViewById(R.id.vj_heading);
		heading.setText(DateUtil.formatLongDate(currentDateId));

		Button shareBtn = (Button) findViewById(R.id.vj_share);
		shareBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				shareAllJournals();
			}

		});

	}

}
