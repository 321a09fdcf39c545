/*
 * Writes a fixed set of color values to PrefStore for the cover, journal body, heading, memo,
 * task, calendar day and reminder views. It then shows a short confirmation toast and finishes
 * inside onCreate without ever setting a layout.
 */
package com.raltanex.ajf;

import android.app.Activity;
import android.graphics.Color;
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

        PrefStore.setCoverBg(-15365633);
        PrefStore.setVjBodyBgColor(Color.WHITE);
        PrefStore.setVjBodyTfColor(Color.BLACK);
        PrefStore.setVjHeadingBgColor(-21);
        PrefStore.setVjHeadingTfColor(Color.BLACK);
        PrefStore.setVjMemoBgColor(-39);
        PrefStore.setVjMemoTfColor(Color.BLACK);
        PrefStore.setWjLineColor(-16856);
        PrefStore.setVjTaskBgColor(Color.WHITE);
        PrefStore.setCalDayBgColor(-32);
        PrefStore.setRemindersTextColor(Color.WHITE);
        PrefStore.setRemindersBgColor(-16751616);
        PrefStore.setRemindersTitleTextColor(Color.BLACK);
        Toast.makeText(this, getString(R.string.default_colors_restored), Toast.LENGTH_SHORT)
                .show();
        finish();
    }
}
