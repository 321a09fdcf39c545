/*
 * A TextView that draws ruled lines under its text, like lined paper, styled from PrefStore
 * values. The constructor copies line color, typeface, style and size into static fields. onDraw
 * reapplies them, paints the gradient, rules lines across the text and the empty space below it,
 * then lets TextView draw the text on top.
 */
package com.raltanex.ajf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.calendar.PrefStore;

public class JournalTextView2  extends TextView {



	/**
	 * Static, so every instance shares these; each new view overwrites them with current PrefStore
	 * values, and all views use the latest values on their next draw.
	 */
	public static Typeface typeface;
	public static int typefaceStyle;
	public static int textSize;
	public static int color;
	public GradientDrawable gradient;

	  public Paint borderPaint;

	  public JournalTextView2(Context context, AttributeSet attrs){
		  super(context, attrs);
		  color = PrefStore.getWjLineColor();
		  typeface = PrefStore.getVjBodyTypeface();
		  typefaceStyle = PrefStore.getVjBodyTypefaceStyle();
		  textSize = PrefStore.getVjBodyTextSize();

	      borderPaint = new Paint();
	      borderPaint.setStyle(Paint.Style.STROKE);
	      borderPaint.setColor(color);
	      
	      // Three opaque white stops give a uniform white fill.
	      gradient  = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE, Color.WHITE});
	      gradient.setShape(GradientDrawable.RECTANGLE);

		  	// Android uses this radius only for radial gradients; onDraw sets the type to linear.
		  	gradient.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		   		   
	  }

	  
      // Method to apply the radii
    public static void applyCorners(GradientDrawable gd, float topLeft, float topRight,
    		float bottomRight, float bottomLeft) {

    	// setCornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
    	// bottom-right, bottom-left; repeating each value gives circular corners.
    	gd.setCornerRadii(new float[]{
           topLeft, topLeft, //top left
           topRight, topRight,
           bottomRight, bottomRight,
           bottomLeft, bottomLeft
        });

    }
	  
	public void onDraw(Canvas canvas){
		

        borderPaint.setColor(color);
		// Reapplied on every draw so changes to the shared static fields reach this view.
		setTypeface(JournalTextView2.typeface, JournalTextView2.typefaceStyle);
		setTextSize(textSize);
		
		int lineCount = getLineCount();
		int lineHeight = getLineHeight();
		int xoffset = 10, lineNumber = 1;

		
		
		Rect rv = new Rect(0,0,0,0);   // canvas bounds for gradient
		gradient.setBounds(rv);
	    canvas.save();
	    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    applyCorners(gradient, 16, 16, 16, 16);
	    gradient.draw(canvas);
	    canvas.restore();		
	    

      
	  // Rules extend past the text to fill the view: with height 600 and lineHeight 40 the limit
	  // is 600/40+1 = 16, so three text lines still get 15 rules, since the loop runs from 1 up to
	  // but not including the limit.
	  int ruleLimit = lineCount;
	  if ( lineCount < getMeasuredHeight()/lineHeight + lineNumber ){ // fills background
		  ruleLimit = getMeasuredHeight()/lineHeight + lineNumber;
	  }
	  // The first rule sits one line height below the top padding and each later one a line height
	  // lower, so rules fall under each text line.
	  int y = getCompoundPaddingTop();    
      for (int l=lineNumber;l<ruleLimit;l++) {
          y += lineHeight;
          float dy = y;
          canvas.drawLine( xoffset, dy, getRight() - 12, dy, borderPaint);
          canvas.save();
      }
      // Called after the rules so the text is painted over them.
      super.onDraw(canvas);
      canvas.restore();

    }

}
