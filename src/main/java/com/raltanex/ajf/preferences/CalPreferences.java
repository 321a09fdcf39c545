package com.raltanex.ajf.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.raltanex.ajf.R;

/**
 * The app's settings, stored in the default preferences that PrefStore reads. Entries without a
 * key open the colour picker and the other settings screens.
 */
public class CalPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.cal_preferences);
	}
}
