/*
 * Searches scheduled tasks and journals with one raw UNION ALL query. It aliases both tables'
 * columns to the shared names _id, id and k1 to k9, so a single cursor can carry rows from either
 * table. The constructor opens a writable database through DatabaseHelper, which creates or
 * upgrades the schema first.
 */
package app.search;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import app.db.DatabaseHelper;

import java.util.HashMap;

public class SearchQuery {
	public SQLiteDatabase db;
	public String taskQuery =  "SELECT sid as _id, sid as id,type as k1,dateid as k2,time as k3,endtime as k4,status as k5,pri as k6,cat as k7,name as k8,desc as k9 FROM stasks WHERE %s ";
	/**
	 * Because this part is appended after the task SELECT, its ORDER BY and LIMIT 200 apply to the
	 * whole union. Rows are sorted newest first by k4, which holds a task's endtime or a journal's
	 * timestamp.
	 */
	public String journalQuery = " UNION ALL SELECT id as _id, id,type as k1,dateid as k2,time as k3,timestamp as k4,0 as k5,0 as k6,eid as k7,title as k8,text as k9 FROM journals WHERE %s  ORDER BY k4 DESC limit 200 "; 

	public SearchQuery(Context context){
		DatabaseHelper dbh = new DatabaseHelper(context);
		db = dbh.getWritableDatabase();
	}

	static {
		buildProjectionMap();
	}

	public static HashMap<String, String> buildProjectionMap() {
		HashMap<String, String> columnMap = new HashMap<String, String>();

		// We put some default column mappings... for the IDS mapping
		//  to the suggest landing page just sets those...
		columnMap.put("k8", "name AS k8");  
		columnMap.put("k2", "dateid AS k2");    
		columnMap.put(BaseColumns._ID, "sid AS " + BaseColumns._ID); 
		columnMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "sid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

		columnMap.put("sid", "sid");  
		columnMap.put("pid", "pid");  
		columnMap.put("type", "type");   
		columnMap.put("dateid", "dateid");   
		columnMap.put("name", "name");   
		columnMap.put("time", "time");   
		columnMap.put("starttime", "starttime");   
		columnMap.put("endtime", "endtime");     
		columnMap.put("status", "status");     
		columnMap.put("pri", "pri");     

		return columnMap;
	}

	public Cursor search(String query, String[] projectionIn, boolean searchJournalText, String filterSelection, String sortOrder){
		String rawQuery=null;

		// the search text goes into SQL literals, so single quotes are doubled
		if (query != null) {
			// For example, the text O'Neil becomes O''Neil, so it stays inside the quoted LIKE
			// pattern.
			query = query.replace("'", "''");
		}
		
		if (searchJournalText) {
			// With searchJournalText set, journals match on text or title; otherwise they match on
			// title only, and tasks always match on name.
			String selection   = String.format("%s like '%s'", "name", "%"+query+"%");
			String eselection  = String.format("text like '%s' OR title like '%s' ", "%"+query+"%", "%"+query+"%");
			// Each query template has one %s, so String.format ignores the second argument.
			rawQuery = String.format(taskQuery,   selection,    selection) + 
			String.format(journalQuery, eselection , eselection );
		}else{
			String eselection  = String.format("%s like '%s'", "name", "%"+query+"%");

			rawQuery = String.format(taskQuery,   eselection,    eselection) + 
			String.format(journalQuery, String.format("%s like '%s'", "title", "%"+query+"%") , "");
		}

		Cursor c = db.rawQuery(rawQuery,  null);

		if(c==null)
			return null;
		// Returns null instead of an empty cursor when nothing matched, closing the cursor first;
		// a returned cursor is already on its first row.
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		return c;
	}
}
