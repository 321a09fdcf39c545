/*
 * Hosts a MemoFragment in edit_selector_fragment under the tag "FragEditSel", using the support
 * fragment manager. Each resume reuses the tagged fragment if one exists. Otherwise it builds a
 * new one whose arguments come from the intent's "ADateId", "AJournal" and "ASchedTask" extras,
 * then puts that fragment in the container. Back presses with an empty back stack go to the
 * fragment's handleBack.
 */
package com.raltanex.ajf.activities;

import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import app.BaseActivity;
import app.journal.MemoFragment;

import app.model.Journal;
import app.model.Task;

import com.raltanex.ajf.R;

public class MemoActivity extends BaseActivity {

	public MemoFragment editSelectorFragment = null;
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
		editSelectorFragment = (MemoFragment)getSupportFragmentManager().findFragmentByTag("FragEditSel");
		// Arguments are set only on a newly made fragment, because a found one already has its
		// own. extras persists on the activity, so values from an earlier resume stay in it.
		if (editSelectorFragment == null) {
			editSelectorFragment = new MemoFragment();
			if (extras == null)
				extras = new Bundle();
			if (dateId != null)
			    extras.putString("ADateId", dateId);
			// A journal's own date id overwrites the plain ADateId extra. When a task is also
			// given, its date id wins because it is written last.
			if (j != null) {
			    extras.putSerializable("AJournal", j);
                extras.putString("ADateId", j.getDateId());
            }
			if (task != null) {
			    extras.putSerializable("ASchedTask", task);
                extras.putString("ADateId", task.getDateId());
            }
			editSelectorFragment.setArguments(extras);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.edit_selector_fragment, editSelectorFragment, "FragEditSel");
		ft.commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Stores a reference to the fragment in the outgoing state. It also copies any "mText"
		// string already in that state into extras, which is null when nothing stored one.
		getSupportFragmentManager().putFragment(savedInstanceState, "FragEditSel", editSelectorFragment);
        if (extras == null)
            extras = new Bundle();
        extras.putString("mText", savedInstanceState.getString("mText"));
	}

	@Override
	public void onBackPressed() {
		int cnt = getSupportFragmentManager().getBackStackEntryCount();
		// With no back stack entries the fragment's handleBack decides what back does. Otherwise
		// the default handling pops an entry.
		if (cnt == 0) {
			getSupportFragmentManager().popBackStack();
			editSelectorFragment.handleBack();
		} else
			super.onBackPressed();
	}
}
