/*
 * A vertical gradient bar from startColor at the top to endColor at the bottom, white to black
 * unless setColors replaces them. Touch down and move map the finger's height to a blend of the
 * two and report it through onColorChanged. Unless a parent fixes the size, measurement uses
 * preferredWidth and preferredHeight, which stay 0 unless assigned.
 */
package com.raltanex.ajf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.colorpicker.OnColorChangedListener;

public class ColorSlider extends View {

	public OnColorChangedListener listener;
	public Paint paint;
	public int startColor, endColor;
	public int preferredHeight, preferredWidth;

	public ColorSlider(Context context) {
		super(context);
		init();
	}

	public ColorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public final int lerp(int start, int end, float fract) {
		return start + Math.round(fract * (end - start));
	}
	
	public void init() {
		startColor = Color.WHITE;
		endColor = Color.BLACK;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Each channel is blended separately. White to black at 0.25 gives 255+round(-63.75) = 191 per
	 * colour channel, so 0xFFBFBFBF with alpha kept at 255.
	 */
	public final int blendColor(int start, int end, float progress) {
		if (progress <= 0)
			return start;
		else if (progress >= 1)
			return end;
		else {
			int a = lerp(Color.alpha(start), Color.alpha(end), progress);
			int r = lerp(Color.red(start),   Color.red(end),   progress);
			int g = lerp(Color.green(start), Color.green(end), progress);
			int b = lerp(Color.blue(start),  Color.blue(end),  progress);
			return Color.argb(a, r, g, b);
		}			
	}
	
	/**
	 * EXACTLY takes the parent's size, AT_MOST caps the preferred size by it, and UNSPECIFIED uses
	 * the preferred size.
	 */
	public final int measureHeight(int hms) {
		int mode = MeasureSpec.getMode(hms);
		int size = MeasureSpec.getSize(hms);
		
		switch (mode) {
		case MeasureSpec.EXACTLY:
			return size;
		case MeasureSpec.AT_MOST:
			return Math.min(preferredHeight, size);
		default:
			return preferredHeight;
		}
	}

	public final int measureWidth(int wms) {
		int mode = MeasureSpec.getMode(wms);
		int size = MeasureSpec.getSize(wms);
		
		switch (mode) {
		case MeasureSpec.EXACTLY:
			return size;
		case MeasureSpec.AT_MOST:
			return Math.min(preferredWidth, size);
		default:
			return preferredWidth;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// Rebuilt on every draw so the gradient spans the current height and uses colours from the
		// latest setColors.
		LinearGradient gradient =
				new LinearGradient(0, 0, 0, getHeight(),
						startColor, endColor, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		
		// Up events are ignored, so the last down or move colour stands. Returning true claims the
		// gesture so move events keep arriving.
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN: {
				// A touch at y 50 in a 200-high bar gives 0.25; touches above or below the bar
				// give values outside 0 to 1, which blendColor clamps.
				float progress = y / getHeight();
				int color = blendColor(startColor, endColor, progress);
				
				if (listener != null)
					listener.onColorChanged(this, color);
				invalidate();
				break;
			}
		}
		
		return true;
	}

	public void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		invalidate();
	}
	
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}
}
