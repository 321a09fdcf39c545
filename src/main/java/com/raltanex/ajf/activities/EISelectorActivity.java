/*
 * Shows a JournalBrowseFragment without a title bar in the sel_fragment container and sends the
 * back key to it. onBackPressed finds the fragment again by its tag and calls its dismissBrowser.
 * The default back handling runs only when no fragment has that tag.
 */
package com.raltanex.ajf.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import app.BaseActivity;
import app.journal.JournalBrowseFragment;

import com.raltanex.ajf.R;

/**
 * Hosts a JournalBrowseFragment under the tag "fabieb".
 */
public class EISelectorActivity extends BaseActivity {


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selector_layout);

		FragmentManager fragmentManager = getFragmentManager();
		JournalBrowseFragment browseFragment = new JournalBrowseFragment();

		// A new fragment is made on every onCreate. It is added when the container is empty and
		// replaces any fragment already there, for example one restored after recreation.
		if (fragmentManager.findFragmentById(R.id.sel_fragment)==null)
            getFragmentManager().beginTransaction().add(R.id.sel_fragment, browseFragment, "fabieb").commit();
		else
			getFragmentManager().beginTransaction().replace(R.id.sel_fragment,browseFragment, "fabieb").commit();

	}



	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return super.onContextItemSelected(item);
	}

    @Override
    public void onBackPressed() {
        JournalBrowseFragment selector = (JournalBrowseFragment)getFragmentManager().findFragmentByTag("fabieb");
        if (selector != null) {
            selector.dismissBrowser();
        } else
            super.onBackPressed();
    }
}
