/*
 * Reads a plain-text backup and inserts its entries through the app object, and maps a task status
 * plus due time to a label and a color. importFile waits for "##### JSTART #####", then expects a
 * date-time line and a keyed line. A block whose keyed line has no TITLE value becomes a Task; any
 * other block reads five more keyed lines and the text up to "##### JEND #####" and becomes a
 * Journal. Any exception thrown while parsing ends the whole import with -1.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.raltanex.ajf.R;
import com.raltanex.ajf.TJApplication;

import app.model.Journal;
import app.model.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BackupImporter {

	/**
	 * Splits at the first colon, so "TITLE: x" and "TITLE: a: b" give "x" and "a: b", and
	 * "TITLE:" gives null. Any key other than keyword or MEMO throws.
	 */
	public static String parseValue(String strline, String keyword) throws Exception{
		String[] items = strline.split(":", 2);
		if(items.length == 2 && items[1].length() > 0){
			if(items[0].equals(keyword)){
				return items[1].trim();
			}else if(!items[0].equals("MEMO")){
				throw new Exception("Wrong key");
			}
		}
		return null;
	}
	/**
	 * Accepts exactly two parts split on single spaces that DateUtil takes as date and time,
	 * otherwise null; "d  t" with two spaces splits into three parts and fails.
	 */
	public static String[] parseDateTime(String strdtline){
		String[] items = strdtline.split(" ");
		if(items.length == 2 && DateUtil.isValidDateTime(items[0].trim(), items[1].trim())){
			items[0] = items[0].trim(); items[1] = items[1].trim();
			return items;
		}
		return null;
	}
	public static String getStatusText(Context context, int status, long dueTime){
		int resId;
		// Status 0 is past due only with a nonzero due time before now, so a zero due time always
		// reads as to-do; codes other than 0 and 1 give an empty string.
		if(status == 0){
			resId = (dueTime != 0L && DateUtil.isBeforeNow(dueTime)) ? R.string.status_past_due : R.string.status_todo;
		}else if(status == 1){
			resId = R.string.status_done;
		}else{
			return "";
		}
		return context.getString(resId);
	}
	/**
	 * Uses the same tests as getStatusText: overdue status 0 is red, status 1 green, and status 0
	 * still in time or any other code falls through to blue.
	 */
	public static int getStatusColor(Context context, int status, long dueTime){
		if(status == 0){
			if(dueTime != 0L && DateUtil.isBeforeNow(dueTime)){
				return Color.RED;
			}
		}else if(status == 1){
			return 0xFF008000;	// green
		}
		return Color.BLUE;
	}
	public static int importFile(TJApplication app, Context context, String strFile){
		// True only between a JSTART marker and the end of that block's parsing; lines outside a
		// block are skipped.
		boolean isJournalBlock = false;
		int cnt = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File(strFile)));
			String strLine;
			while( (strLine = reader.readLine()) != null ){
				// This filter applies only at the top of the loop; lines read inside a block,
				// blank ones included, are taken as they come.
				if(TextUtils.isEmpty(strLine) || strLine.length() <= 1) continue;
				if(strLine.indexOf("##### JSTART #####") >= 0){
					isJournalBlock = true;	// JSTART Block
					continue;
				}
				if(!isJournalBlock) continue;
				// A line that parseDateTime rejects leaves dtitems null, and its later use ends
				// the import through the catch with -1.
				String[] dtitems = parseDateTime(strLine);
				// Input ending mid-block stops the loop quietly and returns the count so far.
				if((strLine = reader.readLine()) == null) break;
				// For a "MEMO: x" line the TITLE lookup returns null without throwing, so the task
				// branch runs and the second call returns "x"; any other key throws and the import
				// returns -1.
				String title = parseValue(strLine, "TITLE");
				if(title == null){
					title = parseValue(strLine, "MEMO");
					StringBuilder memo = new StringBuilder();	// ##### JSTART #####, ##### JEND #####
					while( (strLine = reader.readLine()) != null ){
						if(strLine.indexOf("##### JEND #####") >= 0){
							break;
						}else{
							memo.append(strLine + "\n");
						}
					}
					// insert task
					Task task = new Task();
					task.setPid(-1L);
					task.setType(0);
					task.setDateId(dtitems[0]);
					task.setTime("00:00");
					// Appends "0000" to the date part, in step with the "00:00" time set above.
					long timestamp = DateUtil.parseCompactDateTime(dtitems[0]+"0000");
					// The setters that follow run after initDefaults, so their values are the ones
					// kept.
					task.initDefaults();
					task.setEndTime(timestamp);
					task.setPriority(-1);
					task.setCategory(null);
					task.setStatus(0);
					task.setName(title);
					task.setDescription(null);
					app.insertTask(task, false);
					// Tasks are counted unconditionally, while journals below count only when
					// insertion leaves a positive id.
					cnt++;
					isJournalBlock = false;continue;
				}
				if((strLine = reader.readLine()) == null) break;
				String type = parseValue(strLine, "TYPE");
				if((strLine = reader.readLine()) == null) break;
				String cat = parseValue(strLine, "CATEGORY");
				if((strLine = reader.readLine()) == null) break;
				String note = parseValue(strLine, "LOCATION");
				if((strLine = reader.readLine()) == null) break;
				String latstr = parseValue(strLine, "LATITUDE");
				if((strLine = reader.readLine()) == null) break;
				String lngstr = parseValue(strLine, "LONGITUDE");
				// An absent coordinate becomes 0.0; a non-numeric one throws NumberFormatException
				// and the import returns -1.
				double latitude = TextUtils.isEmpty(latstr) ? 0.0f : Double.valueOf(latstr).doubleValue();
				double longitude = TextUtils.isEmpty(lngstr) ? 0.0f : Double.valueOf(lngstr).doubleValue();
				StringBuilder memo = new StringBuilder();	// ##### JSTART #####, ##### JEND #####
				while( (strLine = reader.readLine()) != null ){
					if(strLine.indexOf("##### JEND #####") >= 0){
						break;
					}else{
						memo.append(strLine + "\n");
					}
				}
				Journal journal = new Journal();
				journal.setDateId(dtitems[0]);	// index for date
				// Keeps the first five characters of the time part; a shorter time throws and ends
				// the import with -1.
				journal.setTime(dtitems[1].substring(0, 5));
				journal.setType(type);
				journal.setCategory(cat);
				journal.setAddress(note);	// Android에서는 note는 address위치에 들어감
				journal.setLatitude(latitude);
				journal.setLongitude(longitude);
				journal.setTitle(title);
				journal.setText(memo.toString());
				journal.setTimestamp(DateUtil.parseDateTimeSeconds(dtitems[0]+dtitems[1]));
				app.insertJournal(journal, false);
				if(journal.getId() > 0L) cnt++;
				isJournalBlock = false;continue;
			}
		} catch (Exception e) {
			// -1 replaces the count even when earlier blocks were already inserted.
			cnt = -1;
		} finally {
			try {if(reader!=null) reader.close();} catch (Exception e) {}
		}
		return cnt;
	}
}
