package com.raltanex.ajf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import app.calendar.PrefStore;

/*
    This activity is used to restore the default colors.
 */
public class SetDefaultColors extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Writes fixed color values straight into preferences, replacing whatever the user chose.
        PrefStore.setCoverBg(-15365633);
        PrefStore.setVjBodyBgColor(-1);
        PrefStore.setVjBodyTfColor(-16777216);
        PrefStore.setVjHeadingBgColor(-21);
        PrefStore.setVjHeadingTfColor(-16777216);
        PrefStore.setVjMemoBgColor(-39);
        PrefStore.setVjMemoTfColor(-16777216);
        PrefStore.setWjLineColor(-16856);
        PrefStore.setVjTaskBgColor(-1);
        PrefStore.setCalDayBgColor(-32);
        PrefStore.setRemindersTextColor(-1);
        PrefStore.setRemindersBgColor(-16751616);
        PrefStore.setRemindersTitleTextColor(-16777216);
        // Shown only after all writes; the activity then closes at once with no layout of its own.
        Toast.makeText(this, getString(R.string.default_colors_restored), Toast.LENGTH_SHORT)
                .show();
        finish();
    }
}
