/*
 * Hosts a WriteJournalFragment in edit_selector_fragment under the tag "FragWj", using the
 * platform fragment manager. Each resume reuses the tagged fragment or creates one with arguments
 * built from the "ADateId", "AJournal" and "ASchedTask" intent extras, then puts it in the
 * container. Permission results, and back presses when the back stack is empty, are forwarded to
 * that fragment. Both therefore depend on onResume having set writeJournalFragment first.
 */
package com.raltanex.ajf.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import app.BaseActivity;

import app.model.Journal;
import app.model.Task;

import com.raltanex.ajf.R;
import com.raltanex.ajf.fragments.WriteJournalFragment;

public class WriteJournalActivity extends BaseActivity {


    public WriteJournalFragment writeJournalFragment = null;
    public Bundle extras;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.tab_edit_selector);
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,  permissions, grantResults);
        // Passes the result on to the fragment held in writeJournalFragment. That field stays null
        // until the first onResume.
        writeJournalFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}
	
	@Override
    public void onResume(){
        super.onResume();
		String dateId = (String)getIntent().getSerializableExtra("ADateId");
		Journal j = (Journal)getIntent().getSerializableExtra("AJournal");
		Task task = (Task)getIntent().getSerializableExtra("ASchedTask");
		FragmentManager fragmentManager = getFragmentManager();
		writeJournalFragment = (WriteJournalFragment)fragmentManager.findFragmentByTag("FragWj");
		if (writeJournalFragment == null) {
			writeJournalFragment = new WriteJournalFragment();
			if (extras == null)
				extras = new Bundle();
			if (dateId != null)
			    extras.putString("ADateId", dateId);
			// A journal's date id replaces the plain ADateId extra. A task's date id, written
			// last, wins over both.
			if (j != null) {
			    extras.putSerializable("AJournal", j);
                extras.putString("ADateId", j.getDateId());
            }
			if (task != null) {
			    extras.putSerializable("ASchedTask", task);
                extras.putString("ADateId", task.getDateId());
            }
			writeJournalFragment.setArguments(extras);
		}
		// The replace runs on every resume, even when the found fragment is already in the
		// container.
		getFragmentManager().beginTransaction().replace(R.id.edit_selector_fragment, writeJournalFragment, "FragWj").commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Saves the fragment reference, and any "mText" already in the outgoing state, which is
		// copied into extras below.
		getFragmentManager().putFragment(savedInstanceState, "FragWj", writeJournalFragment);
        if (extras == null)
            extras = new Bundle();
        if (savedInstanceState != null)
            extras.putString("mText", savedInstanceState.getString("mText"));
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		int cnt = fm.getBackStackEntryCount();
		// With an empty back stack the fragment's own onBackPressed handles the key. Otherwise the
		// default handling pops an entry.
		if (cnt == 0) {
			fm.popBackStack();
			writeJournalFragment.onBackPressed();
		} else
			super.onBackPressed();
	}
}
