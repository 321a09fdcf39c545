/*
 * A hue picker: a sweep-gradient ring around a centre circle filled with the current colour.
 * Touching or dragging on the ring maps the touch angle to a ring colour, fills the centre with it
 * and calls onColorChanged. Pressing the centre and releasing inside it calls onColorSelected with
 * that colour. onMeasure sets the radius that both drawing and hit-testing use.
 */
package com.raltanex.ajf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.colorpicker.OnColorChangedListener;

public class ColorCircle extends View {
	public int colors[];
	public float radius;
	public Paint ringPaint, selectorPaint;
	public OnColorChangedListener listener;
	public boolean pressed, highlighted;

	public ColorCircle(Context context) {
		super(context);
		init();
	}

	public ColorCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final int lerp(int start, int end, float fract) {
		return start + Math.round(fract * (end - start));
	}

	public void init() {

		// Red at both ends closes the ring without a seam; colorAt reads the same array, so the
		// picked colour matches the ring under the finger.
		colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 }; 

		// Centred at 0,0 because onDraw translates the canvas to the view centre first.
		SweepGradient grad = new SweepGradient(0, 0, colors, null);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(grad);
		ringPaint.setStyle(Paint.Style.STROKE);

		selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectorPaint.setStrokeWidth(5);
	}
	
	/**
	 * Clamping keeps colorIndex+1 in range. With seven stops, progress 0.25 scales to 1.5: index
	 * 1, fract 0.5, blending 0xFFFF00FF and 0xFF0000FF to 0xFF8000FF.
	 */
	public final int colorAt(int colors[], float progress) {
		if (progress <= 0)
			return colors[0];
		else if (progress >= 1)
			return colors[colors.length - 1];
		else {
			float scaledProgress = progress * (colors.length - 1);
			int colorIndex = (int)scaledProgress;
			float fract = scaledProgress - colorIndex;
			int startColor = colors[colorIndex], endColor = colors[colorIndex + 1];
			int a = lerp(Color.alpha(startColor), Color.alpha(endColor), fract);
			int r = lerp(Color.red(startColor),   Color.red(endColor),   fract);
			int g = lerp(Color.green(startColor), Color.green(endColor), fract);
			int b = lerp(Color.blue(startColor),  Color.blue(endColor),  fract);
			return Color.argb(a, r, g, b);
		}
	}

	public int getColor() {
		return selectorPaint.getColor();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// translate to center
		int side = Math.min(getWidth(), getHeight()) / 2;
		// The ring's stroke spans r1 to side: at size 200, side 100, radius 40, stroke 5, r1 is
		// 50, so a 50-wide stroke at radius 75 covers 50 to 100.
		float r1 = radius + 2 * selectorPaint.getStrokeWidth();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		
		ringPaint.setStrokeWidth(side - r1);
		canvas.drawCircle(0, 0, (side + r1) / 2, ringPaint);
		canvas.drawCircle(0, 0, radius, selectorPaint);

		// While pressed, a halo is drawn fully opaque if the finger is inside the centre and half
		// transparent outside. setAlpha changes the paint colour, so the colour is saved and then
		// restored with the fill style.
		if (pressed) {
			int c = selectorPaint.getColor();

			selectorPaint.setStyle(Paint.Style.STROKE);
			if (highlighted)
				selectorPaint.setAlpha(255);
			else
				selectorPaint.setAlpha(128);
			canvas.drawCircle(0, 0, radius + selectorPaint.getStrokeWidth(), selectorPaint);		

			selectorPaint.setStyle(Paint.Style.FILL);
			selectorPaint.setColor(c);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		// The centre radius is 20% of the view size.
		radius = 0.4f * (size / 2.0f);

		setMeasuredDimension(size, size);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - getWidth() / 2;
		float dy = ev.getY() - getHeight() / 2;
		boolean inCircle = PointF.length(dx, dy) <= radius;

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A press inside the centre returns here; a press elsewhere falls through to the
				// move case, so tapping the ring picks a colour at once.
				if ((pressed = inCircle)) {
					highlighted = true;
					invalidate();
					return true;
				}
			}
			case MotionEvent.ACTION_MOVE: {
				if (pressed) {
					// While pressed, the view redraws only when the finger crosses the centre's
					// edge.
					if (highlighted != inCircle) {
						highlighted = inCircle;
					} else {
						return true;
					}
				} else {
					// atan2 gives -π to π; dividing by 2π and adding 1 to negatives maps it to 0
					// to 1. A touch straight below the centre gives 0.25.
					float angle = (float) Math.atan2(dy, dx) / ((float) Math.PI * 2);
					if (angle < 0)
						angle += 1;

					int color = colorAt(colors, angle);
					selectorPaint.setColor(color);
					if (listener != null)
						listener.onColorChanged(this, color);
				}
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				if (pressed) {
					// Selection counts only if released inside the centre.
					if (inCircle && listener != null)
						listener.onColorSelected(this, selectorPaint.getColor());
					pressed = false;
					invalidate();
				}
				return true;
			}
		}

		return true;
	}

	public void setColor(int color) {
		selectorPaint.setColor(color);
		invalidate();		
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}
}
