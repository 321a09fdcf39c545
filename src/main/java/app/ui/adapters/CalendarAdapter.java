/*
 * Fills a seven-column calendar grid with one cell per CalendarDay, as an Android adapter. getView
 * inflates a cell once and caches its child views in a ViewHolder stored as the view's tag. On
 * every call it rebinds all of those views, because a recycled cell still shows the previous day.
 * It calls setWeekdayLabel for the first-row names and styleDayColor for weekend colours; both map
 * position modulo 7 to a column according to firstDayOfWeek. The cell background is set in layers,
 * each later step overwriting the earlier: month colour, then event highlight, then today's
 * drawable.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.CalendarDay;

import app.calendar.DateUtil;
import app.calendar.PrefStore;

import com.raltanex.ajf.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public ArrayList<CalendarDay> items;
	
	/**
	 * Loaded once in the constructor and shared by every cell, so getView does no resource lookups
	 * for the count badges.
	 */
	public Drawable skyBlueBackground;
	public Drawable lightRedBackground;
	public Drawable greenBackground;
	public Drawable lightGoldBackground;
	public Drawable memoBackground;

	
	/**
	 * Passed to every new cell as its AbsListView.LayoutParams, so all cells share one fixed size.
	 */
	public int itemWidth = 0;
	public int itemHeight = 0;
	/**
	 * Only compared with Calendar.SUNDAY; any other value lays the week out starting on Monday, as
	 * setWeekdayLabel shows.
	 */
	public int firstDayOfWeek;
	public int textSize;
	public int viewType;
	/**
	 * Replaces the cell background when highlightEvents is set and any of the three counts is
	 * above zero.
	 */
	public int highlightColor;
	public boolean highlightEvents = false;
	public boolean showAllLabels = false;
	
	/**
	 * viewType 1 shows the journal, open task and done task counts. viewType 2 shows smaller dates and hides
	 * the count row unless showAllLabels is set.
	 */
	public CalendarAdapter(Context context, int firstDayOfWeek, ArrayList<CalendarDay> items, int itemWidth, int itemHeight, int textSize, boolean highlightEvents, int highlightColor, int viewType, boolean showAllLabels) {
		this.context = context;
		this.firstDayOfWeek = firstDayOfWeek;
		this.items = items;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.textSize = textSize;
		this.highlightEvents = highlightEvents;
		this.highlightColor = highlightColor;
		this.viewType = viewType;
		this.showAllLabels = showAllLabels;
		
		this.inflater = LayoutInflater.from(context);
		this.skyBlueBackground = context.getResources().getDrawable(R.drawable.custom_button_2_skyblue);
		this.lightRedBackground = context.getResources().getDrawable(R.drawable.custom_button_2_lightred);
		this.greenBackground = context.getResources().getDrawable(R.drawable.custom_button_2_green);
		this.lightGoldBackground = context.getResources().getDrawable(R.drawable.custom_button_2_lightgold);
		this.memoBackground = context.getResources().getDrawable(R.drawable.custom_button_2_memo);

	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CalendarDay getItem(int position) {
		return (items == null ? null : items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vItem = convertView;
		ViewHolder holder;
		
		if (vItem == null) {
			vItem = inflater.inflate(R.layout.calendar_adapter_view, null);
			// Size and date text size are set only when a cell is first inflated; recycled cells
			// keep them, which holds because itemWidth, itemHeight and viewType are fixed for this
			// adapter.
			vItem.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			holder = new ViewHolder();
			holder.layout = (LinearLayout) vItem.findViewById(R.id.cav_layout);
			holder.headerLayout = (RelativeLayout) vItem.findViewById(R.id.cav_header);
			holder.loLayout = (LinearLayout) vItem.findViewById(R.id.cav_lo);
			holder.label1 = (TextView) vItem.findViewById(R.id.cav_label1);
			holder.label2 = (TextView) vItem.findViewById(R.id.cav_label2);
			holder.label3 = (TextView) vItem.findViewById(R.id.cav_label3);
			holder.label4 = (TextView) vItem.findViewById(R.id.cav_label4);
			holder.label5 = (TextView) vItem.findViewById(R.id.cav_label5);
			holder.dateLabel = (TextView) vItem.findViewById(R.id.cav_date);
			
			// Date label text size
			holder.dateLabel.setTextSize(textSize);
			if(viewType == 2) {
				// Overrides the size set just above, so textSize 20 gives 12 in viewType 2.
				holder.dateLabel.setTextSize(textSize - 8);
			}
						
			vItem.setTag(holder);
			
		} else {
			holder = (ViewHolder) vItem.getTag();
		}
		
		CalendarDay item = items.get(position);
		
		// label 1 (week of year)
		if(item.weekOfYear != null) {
			if(PrefStore.isCalWeekNumber()) {
				holder.label1.setText(item.weekOfYear);
			}
			holder.label1.setTextColor(0xff8b4513);
		} else {
			holder.label1.setText(" ");
		}
		
		// Must run before the hasLabel block, which may overwrite label2 on rows below the first.
		setWeekdayLabel(position, holder);
		
		// Date number, with weekend colors according to the first day of the week
		if (item.inCurrentMonth) {
			// Base background only; the highlight and today steps further down replace it.
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.dateLabel.setText(item.dayLabel);
			styleDayColor(position, holder);

		} else {
			// Date number for leeway days
			holder.layout.setBackgroundColor(0xfff5f5e5);	// very light gray
			holder.dateLabel.setText(item.dayLabel);
			holder.dateLabel.setTextColor(Color.GRAY);
		}

		
		// Label 3 - number of journals
		if(item.journalCount > 0) {
			
			// Counts are drawn only in viewType 1 or with showAllLabels, but the highlight below
			// still applies in every view type.
			if(viewType == 1 || showAllLabels) {
				holder.label3.setText("" + item.journalCount);
				holder.label3.setTextColor(Color.BLACK);
				holder.label3.setBackgroundDrawable(this.lightGoldBackground);
			}
			
			// The same highlight is repeated in each count block, so any single non-zero count is
			// enough to colour the cell.
			if(highlightEvents) {
				holder.layout.setBackgroundColor(highlightColor);
			}
		} else {
			// Text and badge must be cleared here, or a recycled cell would keep the previous
			// day's count.
			holder.label3.setText("");
			holder.label3.setBackgroundDrawable(null);
		}
		
		// Label 4 - number of open tasks
		if(item.openTaskCount > 0) {
			
			if(viewType == 1 || showAllLabels) {
				holder.label4.setText("" + item.openTaskCount);
				holder.label4.setTextColor(Color.WHITE);
				// Past days get light red, today and future days sky blue.
				if(DateUtil.isPast(item.dateId))
					holder.label4.setBackgroundDrawable(this.lightRedBackground);
				else 
					holder.label4.setBackgroundDrawable(this.skyBlueBackground);

			}
			
			if(highlightEvents) {
				holder.layout.setBackgroundColor(highlightColor);
			}
			
		} else {
			holder.label4.setText("");
			holder.label4.setBackgroundDrawable(null);
		}
		
		// Label 5 - number of done tasks
		if(item.doneTaskCount > 0) {
			if(viewType == 1 || showAllLabels) {
				holder.label5.setText("" + item.doneTaskCount);
				holder.label5.setTextColor(Color.WHITE);
				holder.label5.setBackgroundDrawable(this.greenBackground);
			}
			
			if(highlightEvents) {
				holder.layout.setBackgroundColor(highlightColor);
			}
		} else {
			holder.label5.setText("");
			holder.label5.setBackgroundDrawable(null);
		}
		
		// Highlight today's date
		if(DateUtil.isToday(item.dateId)) {
			// Last background step, so today's cell shows this drawable even when it has events;
			// it is fetched from resources on each call.
			holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_bg_3_lightgold));
		}		
		
		// remove the first line
		if(viewType == 2 && !showAllLabels)
			holder.loLayout.setVisibility(View.GONE);
		
		if(item.hasLabel > 0) {
			holder.headerLayout.setBackgroundDrawable(memoBackground);
			// Skips the first row, whose label2 holds the weekday name. labelText must be non-empty
			// here, since charAt(0) is read.
			if(position > 6) {
				// Example: a 20-character text starting with 'A' keeps size 16 and shows
				// substring(0, 15), i.e. 15 characters; a text of exactly 16 characters is shown
				// whole.
				int size = 16;
				// shorter cut-off when the text starts with a character above U+00C1
				if(item.labelText.charAt(0) > 193)  {
					size = 10;
				}
				
				if(item.labelText.length() > size) {
					holder.label2.setText(item.labelText.substring(0, size-1));
				} else {
					holder.label2.setText(item.labelText);
				}
				
				holder.label2.setTextSize(11);
			}
		} else {
			// Clears the memo background a recycled cell may still carry.
			holder.headerLayout.setBackgroundDrawable(null);
		}
		
		return vItem;
	}
	
	/**
	 * Colours the date number by column, position % 7. Example: position 13 is column 6, blue
	 * (Saturday) when the week starts on Sunday and red (Sunday) otherwise. getView calls it only
	 * for days in the current month.
	 */
	public final void styleDayColor(int position, ViewHolder holder) {
		if(firstDayOfWeek == Calendar.SUNDAY) {
			if((position % 7) == 6) {
				holder.dateLabel.setTextColor(Color.BLUE);
				
			} else if((position % 7) == 0) {
				holder.dateLabel.setTextColor(Color.RED);
				
			} else {
				holder.dateLabel.setTextColor(Color.BLACK);	
			}
			
		} else {
			if((position % 7) == 5) {
				holder.dateLabel.setTextColor(Color.BLUE);
				
			} else if((position % 7) == 6) {
				holder.dateLabel.setTextColor(Color.RED);
				
			} else {
				holder.dateLabel.setTextColor(Color.BLACK);	
			}	
		}
	}
	
	// weekday names are shown in the first row only
	public final void setWeekdayLabel(int position, ViewHolder holder) {
		// getShortWeekdays is indexed by the Calendar day constants, 1 for Sunday through 7 for
		// Saturday, in the default locale. A Sunday start therefore uses position + 1, and any
		// other start uses position + 2, with position 6 wrapping to index 1.
		String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
		
		if(position == 0) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[1]);
			else
				holder.label2.setText(shortWeekdays[2]);
			
		} else if(position == 1) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[2]);
			else
				holder.label2.setText(shortWeekdays[3]);	
			
		} else if(position == 2) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[3]);
			else
				holder.label2.setText(shortWeekdays[4]);	
			
		} else if(position == 3) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[4]);
			else
				holder.label2.setText(shortWeekdays[5]);	
			
		} else if(position == 4) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[5]);
			else
				holder.label2.setText(shortWeekdays[6]);
			
		} else if(position == 5) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[6]);
			else
				holder.label2.setText(shortWeekdays[7]);
			
		} else if(position == 6) {
			if(firstDayOfWeek == Calendar.SUNDAY)
				holder.label2.setText(shortWeekdays[7]);
			else
				holder.label2.setText(shortWeekdays[1]);
			
		} else {
			// Rows below the first get an empty label here, which getView may then fill with memo
			// text.
			holder.label2.setText("");
		}
	}	
	
	/**
	 * Caches one cell's child views so getView looks them up only once per inflated cell.
	 */
	public static class ViewHolder {
		public LinearLayout layout;
		public LinearLayout loLayout;
		public RelativeLayout headerLayout;		
		public TextView label1;	// week of year
		public TextView label2;	// weekday name
		public TextView label3;	// number of journals
		public TextView label4;	// number of open tasks
		public TextView label5;	// number of done tasks
		public TextView dateLabel; // date number
	}

}
