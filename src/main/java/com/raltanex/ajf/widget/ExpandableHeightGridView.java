/*
 * A GridView that, once expanded, measures itself tall enough for all its rows instead of using
 * the height its parent offers. It then writes that height into its layout params. Otherwise it
 * measures as a plain GridView.
 */
package com.raltanex.ajf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean expanded = false;
	
	public boolean isExpanded() {
	    return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    if (isExpanded())
	    {
	        // The leftmost bits in the height measure spec have
	        // a special meaning, hence we can't use them to describe height.
	        int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
	                MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);

	        // Requires layout params, which exist only once the view has a parent; the full height
	        // is written into them.
	        android.view.ViewGroup.LayoutParams params = getLayoutParams();
	        params.height = getMeasuredHeight();
	    }
	    else
	    {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	}

	public void setExpanded(boolean expanded) {
	    this.expanded = expanded;	
	}
}
