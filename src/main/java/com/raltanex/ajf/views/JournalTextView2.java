package com.raltanex.ajf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.calendar.PrefStore;

public class JournalTextView2  extends TextView {



	/**
	 * Static, so every instance shares them; each constructor reloads them from PrefStore, and
	 * onDraw reads whatever the latest load left.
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
	      
	      // Three stops of -1 (0xFFFFFFFF, opaque white) give a uniform white fill.
	      gradient  = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-1, -1, -1});
	      gradient.setShape(GradientDrawable.RECTANGLE);

		  	gradient.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		   		   
	  }

	  
      // Method to apply the radii
    public static void applyCorners(GradientDrawable gd, float topLeft, float topRight,
    		float bottomRight, float bottomLeft) {

    	gd.setCornerRadii(new float[]{
           topLeft, topLeft, //top left
           topRight, topRight,
           bottomRight, bottomRight,
           bottomLeft, bottomLeft
        });

    }
	  
	public void onDraw(Canvas canvas){
		

        // Values are reapplied on each draw, so changes to the static fields show up at the next
        // redraw.
        borderPaint.setColor(color);
		setTypeface(JournalTextView2.typeface, JournalTextView2.typefaceStyle);
		setTextSize(textSize);
		
		int cl = getHeight();
		int lc = getLineCount();
		int lineHeight = getLineHeight();
		int xoffset = 10, lineNumber = 1;
		int yoffset = lineHeight*3/5;
		int h = lc*lineHeight + yoffset;

		
		
		Rect rv = new Rect(0,0,0,0);   // canvas bounds for gradient
		gradient.setBounds(rv);
	    canvas.save();
	    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    applyCorners(gradient, 16, 16, 16, 16);
	    gradient.draw(canvas);
	    canvas.restore();		
	    

      
      Paint p = borderPaint;

	  int ll = lc;
	  // Rules fill the whole view even when there is little text: height 600 and lineHeight 40
	  // give 16, so rules 1 to 15 are drawn.
	  if ( lc < getMeasuredHeight()/lineHeight + lineNumber ){ // fills background
		  ll = getMeasuredHeight()/lineHeight + lineNumber;
	  }
	  // Rule n lies n line heights below the top padding.
	  int y = getCompoundPaddingTop();    
      for (int l=lineNumber;l<ll;l++) {
          y += lineHeight;
          float dy = (float)(y);
          canvas.drawLine( (float)(xoffset), dy, getRight() - 12, dy, p);
          canvas.save();
      }
      // The text is drawn after the rules so it paints over them.
      super.onDraw(canvas);
      canvas.restore();

    }

}
