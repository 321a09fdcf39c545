/*
 * Lets the user pick a color with a circle and two sliders, then stores the color and returns it.
 * The intent's action names which PrefStore color setting is edited. onCreate reads that setting
 * as the starting color, and onColorSelected writes the chosen color back to the same setting.
 * With no action, the starting color comes from the "extra.COLOR" int extra. The chosen color is
 * always returned in "extra.COLOR" with RESULT_OK. The circle's current color survives a
 * configuration change through onRetainNonConfigurationInstance.
 */
package com.raltanex.ajf.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import app.calendar.PrefStore;

import app.colorpicker.OnColorChangedListener;

import com.raltanex.ajf.R;
import com.raltanex.ajf.widget.ColorCircle;
import com.raltanex.ajf.widget.ColorSlider;

public class ColorPickerActivity extends Activity
		implements OnColorChangedListener {
    
    public ColorCircle colorCircle;
    public ColorSlider saturationSlider;
    public ColorSlider valueSlider;
    public Intent intent;
    public String action = null;
    
    /**
     * Keeps the three controls in step. A circle change recolors both sliders. A saturation change
     * updates the circle and the value slider. A value change updates only the circle and leaves
     * the saturation slider's colors as they were.
     */
    @Override
    public void onColorChanged(View view, int color) {
        if (view==colorCircle) {
            valueSlider.setColors(Color.WHITE, color);
            saturationSlider.setColors(color, Color.BLACK);
        } else if (view==saturationSlider) {
            colorCircle.setColor(color);
            valueSlider.setColors(Color.WHITE, color);
        } else if (view==valueSlider) {
            colorCircle.setColor(color);
        }
    }

    @Override
    public void onColorSelected(View view, int color) {

        // The action is read in onCreate, also after a configuration change.
        if (action != null) {

            // Each known action maps to one PrefStore setter, matching the getter picked for the
            // same action in onCreate. An unlisted action saves nothing, but the color is still
            // returned below.
            if (action.equals("com.raltanex.ajf.VJ_COLOR_SET"))
                PrefStore.setVjHeadingBgColor(color);
            else if (action.equals("com.raltanex.ajf.VJ_TASK_COLOR_SET"))
                PrefStore.setVjTaskBgColor(color);
            else if (action.equals("com.raltanex.ajf.VJ_TF_COLOR_SET"))
                PrefStore.setVjHeadingTfColor(color);
            else if (action.equals("com.raltanex.ajf.VJ_TF_BODY_COLOR_SET"))
                PrefStore.setVjBodyBgColor(color);
            else if (action.equals("com.raltanex.ajf.VJ_BODYTEXT_COLOR_SET"))
                PrefStore.setVjBodyTfColor(color);
            else if (action.equals("com.raltanex.ajf.VJ_MEMO_BG_COLOR_SET"))
                PrefStore.setVjMemoBgColor(color);
            else if (action.equals("com.raltanex.ajf.VJ_MEMO_TF_COLOR_SET"))
                PrefStore.setVjMemoTfColor(color);
            else if (action.equals("com.raltanex.ajf.WJ_COLOR_SET"))
                PrefStore.setWjLineColor(color);
            else if (action.equals("com.raltanex.ajf.COVER_COLOR_SET"))
                PrefStore.setCoverBg(color);
            else if (action.equals("com.raltanex.ajf.CAL_DAY_BG_COLOR_SET"))
                PrefStore.setCalDayBgColor(color);
            else if (action.equals("com.raltanex.ajf.CAL7_BG_COLOR_SET"))
                PrefStore.setCal7BgColor(color);
            else if (action.equals("com.raltanex.ajf.REMINDERS_TEXTCOLOR_SET"))
                PrefStore.setRemindersTextColor(color);
            else if (action.equals("com.raltanex.ajf.REMINDERS_BG_COLOR_SET"))
                PrefStore.setRemindersBgColor(color);

            else if (action.equals("com.raltanex.ajf.REMINDERS_TITLE_TEXTCOLOR_SET"))
                PrefStore.setRemindersTitleTextColor(color);
            else if (action.equals("com.raltanex.ajf.REMINDERS_TITLE_BG_COLOR_SET"))
                PrefStore.setRemindersTitleBgColor(color);
        }

        // intent is the launching intent, or a fresh one when there was none, so the result also
        // carries the caller's action and any extras it sent.
        intent.putExtra("extra.COLOR", color);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    /**
     * Holds the circle's color across a configuration change. onRetainNonConfigurationInstance
     * fills it and onCreate reads it.
     */
    public class SavedColor {
        public int color;
    }
    
    /**
     * Finds the circle and both sliders, makes this activity their listener, and seeds them with
     * color. The sliders get the same colors that onColorChanged gives them after a circle change.
     */
    public void setupViews(int color) {
        colorCircle = (ColorCircle) findViewById(R.id.colorcircle);
        colorCircle.setOnColorChangedListener(this);
        colorCircle.setColor(color);
        
        saturationSlider = (ColorSlider) findViewById(R.id.saturation);
        saturationSlider.setOnColorChangedListener(this);
        saturationSlider.setColors(color, Color.BLACK);
        
        valueSlider = (ColorSlider) findViewById(R.id.value);
        valueSlider.setOnColorChangedListener(this);
        valueSlider.setColors(Color.WHITE, color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker);
        setTitle(R.string.pick_color);

        intent = getIntent();
        // A fresh Intent stands in for a missing one so the getAction and putExtra calls that
        // follow have an object to use.
        if (intent==null) {
        	intent = new Intent();
        }
        int color;
        
        // First, check for saved color (configuration changed, likely portrait/landscape)
        SavedColor saved = (SavedColor) getLastNonConfigurationInstance();
        action = intent.getAction();
        // A retained color takes priority over both the action and the extra, so after a rotation
        // the picker keeps the user's unsaved choice instead of reloading the stored setting.
        if (saved != null) {
            color = saved.color;
        } else {// check if there's an action string in the intent, else use the color extra
            // An unrecognized action starts at black and does not fall back to the extra.
            if (action!=null) {
                if (action.equals("com.raltanex.ajf.VJ_COLOR_SET"))
                    color = PrefStore.getVjHeadingBgColor();
                else if (action.equals("com.raltanex.ajf.VJ_TASK_COLOR_SET"))
                    color  = PrefStore.getVjTaskBgColor();
                else if (action.equals("com.raltanex.ajf.VJ_TF_COLOR_SET"))
                    color = PrefStore.getVjHeadingTfColor();
                else if (action.equals("com.raltanex.ajf.VJ_TF_BODY_COLOR_SET"))
                    color = PrefStore.getVjBodyBgColor();
                else if (action.equals("com.raltanex.ajf.VJ_BODYTEXT_COLOR_SET"))
                    color = PrefStore.getVjBodyTfColor();
                else if (action.equals("com.raltanex.ajf.VJ_MEMO_BG_COLOR_SET"))
                    color = PrefStore.getVjMemoBgColor();
                else if (action.equals("com.raltanex.ajf.VJ_MEMO_TF_COLOR_SET"))
                    color = PrefStore.getVjMemoTfColor();
                else if (action.equals("com.raltanex.ajf.WJ_COLOR_SET"))
                    color = PrefStore.getWjLineColor();
                else if (action.equals("com.raltanex.ajf.COVER_COLOR_SET"))
                    color = PrefStore.getCoverBg();
                else if (action.equals("com.raltanex.ajf.CAL_DAY_BG_COLOR_SET"))
                    color = PrefStore.getCalDayBgColor();
                else if (action.equals("com.raltanex.ajf.CAL7_BG_COLOR_SET"))
                    color = PrefStore.getCal7BgColor();
                else if (action.equals("com.raltanex.ajf.REMINDERS_TEXTCOLOR_SET"))
                    color = PrefStore.getRemindersTextColor();
                else if (action.equals("com.raltanex.ajf.REMINDERS_BG_COLOR_SET"))
                    color = PrefStore.getRemindersBgColor();

                else if (action.equals("com.raltanex.ajf.REMINDERS_TITLE_TEXTCOLOR_SET"))
                    color = PrefStore.getRemindersTitleTextColor();
                else if (action.equals("com.raltanex.ajf.REMINDERS_TITLE_BG_COLOR_SET"))
                    color = PrefStore.getRemindersTitleBgColor();
                else
                    color = Color.BLACK;
            } else {
                // Defaults to black when the extra is absent.
                color = intent.getIntExtra("extra.COLOR", Color.BLACK);
            }
        }

        setupViews(color);
    }
    
    /**
     * Runs before recreation on a configuration change. It reads colorCircle, so setupViews must
     * already have run.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	SavedColor saved = new SavedColor();
    	saved.color = colorCircle.getColor();
        return saved;
    }
}
