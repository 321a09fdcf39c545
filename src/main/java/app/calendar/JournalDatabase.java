/*
 * Opens a SQLite file read-only and copies its rows into model objects. loadJournals reads the
 * journals table in timestamp order, leaving out rows of type "e". loadTasks reads stasks rows of
 * type 0 or 10, ordered by date id and then time. Each call builds a fresh list and returns null
 * instead of a partial list if the query or any column read throws.
 */
package app.calendar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Journal;
import app.model.Task;

import java.util.ArrayList;

public class JournalDatabase {
	public SQLiteDatabase db;
	public JournalDatabase(String dbfilename){
		// openDatabase throws when the file can't be opened, so the constructor fails rather than
		// leaving db null.
		this.db = SQLiteDatabase.openDatabase(dbfilename, null, SQLiteDatabase.OPEN_READONLY);
	}
	public ArrayList<Journal> loadJournals(){
		ArrayList<Journal> listJournal = new ArrayList<Journal>();
		String where = "type != ?";
		String[] whereArgs = { "e" };
		String groupBy = null;
		String having = null;
		String order = "timestamp ASC ";
		// The getter indexes below follow the order of this array, so both must change together.
		String[] columns = { "id", "eid", "dateid", "type", "title", "text", "time", "timestamp", "address", "latitude", "longitude", "cat"};
		try {
			Cursor c = db.query("journals",
					columns,
					where, 
					whereArgs, 
					groupBy, 
					having, 
					order);
			// On an empty result moveToFirst leaves the cursor after the last row, so an empty
			// table gives an empty list, not null.
			c.moveToFirst();
			if(!c.isAfterLast()) {
				do{
					long id = c.getLong(0);
					long eid = c.getLong(1);
					String dateid = c.getString(2);
					String type = c.getString(3);
					String title = c.getString(4);
					String text = c.getString(5);
					String time = c.getString(6);
					long timestamp = c.getLong(7);
					String address = c.getString(8);
					// Coordinates are read with getFloat, so they come back with float precision.
					float latitude = c.getFloat(9);
					float longitude = c.getFloat(10);
					String categories = c.getString(11);
					Journal item = new Journal(dateid);
					item.setId(id);
					item.setEid(eid);
					item.setDateId(dateid);
					item.setType(type);
					item.setTitle(title);
					item.setText(text);
					item.setTime(time);
					item.setTimestamp(timestamp);
					item.setAddress(address);
					item.setLatitude(latitude);
					item.setLongitude(longitude);
					item.setCategory(categories);
					listJournal.add(item);
				}while(c.moveToNext());
			}
			c.close();
		}catch(Exception e){
			listJournal = null;
		}
		return listJournal;
	}
	public ArrayList<Task> loadTasks(){
		ArrayList<Task> listTask = new ArrayList<Task>();
		// The filter is a literal SQL string, so no whereArgs are passed.
		String where = "type = 0 OR type = 10";
		String[] whereArgs = null;
		String groupBy = null;
		String having = null;
		// ASC binds to time only; dateid sorts ascending by SQLite's default.
		String order = "dateid,time ASC ";
		String[] columns = { "sid", "pid", "type", "dateid", "time", 
				"starttime", "endtime", "status", 
				"pri", "cat", "name", "desc" };
		try {
			Cursor c = db.query("stasks",
					columns,
					where, 
					whereArgs, 
					groupBy, 
					having, 
					order);
			c.moveToFirst();
			if(!c.isAfterLast()) {
				do{
					long sid = c.getLong(0);
					long pid = c.getLong(1);
					int typeinfo = c.getInt(2);
					String dateid = c.getString(3);
					String time = c.getString(4);
					long stime = c.getLong(5);
					long endtime = c.getLong(6);
					int status = c.getInt(7);
					int pri = c.getInt(8);
					String cat = c.getString(9);
					String name = c.getString(10);
					String desc = c.getString(11);

					Task task = new Task();
					task.setSid(sid);
					task.setPid(pid);
					task.setType(typeinfo);
					task.setDateId(dateid);
					task.setTime(time);
					task.setStartTime(stime);
					task.setEndTime(endtime);
					task.setStatus(status);
					task.setPriority(pri);
					task.setCategory(cat);
					task.setName(name);
					task.setDescription(desc);
					
					listTask.add(task);
				}while(c.moveToNext());
			}
			c.close();
		}catch(Exception e){
			listTask = null;
		}
		return listTask;
	}
}
