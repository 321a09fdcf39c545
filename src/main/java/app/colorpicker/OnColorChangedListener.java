package app.colorpicker;

import android.view.View;

/**
 * Told by ColorCircle and ColorSlider when the colour moves, and by ColorCircle when the centre
 * is released to confirm it.
 */
public interface OnColorChangedListener {
	void onColorChanged(View view, int color);

	void onColorSelected(View view, int color);
}
