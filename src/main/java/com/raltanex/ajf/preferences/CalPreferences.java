package com.raltanex.ajf.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.calendar.PrefStore;

import com.raltanex.ajf.R;
import com.raltanex.ajf.TJApplication;

/**
 * The app's settings, stored in the default preferences that PrefStore reads. Entries without a
 * key open the colour picker and the other settings screens.
 */
public class CalPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.cal_preferences);
		// The passcode goes to TJApplication.setPasscode, not into the preferences.
		findPreference("passcodePref").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				((TJApplication) getApplication()).setPasscode((String) newValue);
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screens opened from here read PrefStore's copy of the settings.
		PrefStore.loadAllPrefs(getApplicationContext());
	}
}
