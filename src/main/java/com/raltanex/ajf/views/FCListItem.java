/*
 * A row view that only holds the FcItem it shows in a public field; setFcItem stores it and
 * updates no child view.
 */
package com.raltanex.ajf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.journal.core.model.FcItem;

public class FCListItem extends LinearLayout {
	public FcItem fcItem;

	public FCListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFcItem(FcItem fcItem) {
		this.fcItem = fcItem;
	}
}
