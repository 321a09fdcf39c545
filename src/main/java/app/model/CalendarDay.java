package app.model;

/** A day of the month grid, also used for per-date counts and for journal rows. */
public class CalendarDay {
	public String dateId;		// "yyyy-MM-dd"
	public String weekOfYear;	// set on the first cell of each grid row
	public String dayLabel;
	public boolean inCurrentMonth;
	public int journalCount;
	public int openTaskCount;
	public int doneTaskCount;
	public int hasLabel;
	public String labelText;
	public String time;
	public String title;
	public String text;
}
