/*
 * Holds the app's open SQLite database and wraps the reads and writes on its journals, stasks,
 * category, password and alic tables. onCreate opens the database through DatabaseHelper, loads
 * today's journals into dayJournals and records the latest journal date in the static currentDate.
 * The other methods use db, so they can only run after onCreate. Load methods such as
 * loadDayCounts, loadSummaries, queryJournalRows and queryEntryRows clear and refill public maps
 * and lists, which callers then read through the getters or the fields. Queries that merge tasks
 * and journals project both tables onto the same thirteen columns, so each row becomes a Journal.
 */
package com.raltanex.ajf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.DateUtil;
import app.db.DatabaseHelper;
import app.db.PurchaseColumns;
import app.model.CalendarDay;
import app.model.Category;
import app.model.Journal;
import app.model.Password;
import app.model.Task;
import app.wrap.StringWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Across the query methods, a null category, a category with a null name, or one named "All
 * Journals" means no category filter. Any other name is matched exactly against the cat column,
 * which stores category names rather than ids.
 */
public class TJApplication extends Application implements PurchaseColumns {

    /**
     * Opened in onCreate and closed in onTerminate; every query method dereferences it, so it is
     * null until onCreate has run.
     */
    public SQLiteDatabase db;
    /**
     * Cache filled by reloadCategories, sorted by name, and created lazily on the first reload.
     */
    public ArrayList<Category> categories;
    /**
     * Journals for one date; replaced by loadJournalsForDate and appended to by insertJournal when
     * refresh is true.
     */
    public ArrayList<Journal> dayJournals;
    /**
     * Appended to by insertTask when refresh is true; no method in this class assigns it, so a
     * caller must set it before such a call.
     */
    public ArrayList<Task> dayTasks;
    /**
     * Journal counts per dateid, rebuilt by loadSummaries; each value carries only dateId and
     * journalCount.
     */
    public Map<String, CalendarDay> journalCounts = new HashMap<String, CalendarDay>();
    /**
     * Maps a dateid to the name of a type 0 task on that date; rebuilt by loadSummaries.
     */
    public Map<String, String> taskNames;
    /**
     * Open task counts per dateid, rebuilt by loadDayCounts; each value sets only dateId and
     * openTaskCount.
     */
    public Map<String, CalendarDay> openTaskCounts = new HashMap<String, CalendarDay>();
    /**
     * Done task counts per dateid, rebuilt by loadDayCounts; each value sets only dateId and
     * doneTaskCount.
     */
    public Map<String, CalendarDay> doneTaskCounts = new HashMap<String, CalendarDay>();
    /**
     * Filled by queryJournalRows and returned by reference, so each call clears the map an earlier
     * caller may still hold; keys are row positions written as strings.
     */
    public final Map<Comparable, CalendarDay> journalRows = new TreeMap<Comparable, CalendarDay>();
    /**
     * Filled by queryEntryRows and returned by reference under the same rules as journalRows.
     */
    public final Map<Comparable, Journal> entryRows = new TreeMap<Comparable, Journal>();


    /**
     * Only allocates taskNames; the database is not opened until onCreate.
     */
    public TJApplication() {

        super();

        taskNames = new HashMap<String, String>();

    }

    /**
     * Looks up a category by exact name. Returns null for a null name or when no row matches; when
     * several rows share the name, only the first row the cursor yields is used.
     */
    public Category findCategoryByName(String cat) {
        Category ret = null;

        if (cat == null) return null;

        String[] selectionArgs = {
                String.valueOf(cat)
        };

        Cursor cursor = db.query(
                "category",  // The table to query
                new String[]{
                        "cid",
                        "name"
                },                               // The columns to return
                "name = ?",                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        cursor.moveToFirst();

        // On an empty result moveToFirst leaves the cursor past the end, so this check is what
        // turns no match into a null return.
        if (!cursor.isAfterLast()) {

            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            ret = new Category(name);
            ret.setId(id);

        }

        cursor.close();

        return ret;
    }

    /**
     * Re-queries the table on every call and returns the shared categories list, so the caller
     * gets the same object each time and its contents change on the next reload.
     */
    public ArrayList<Category> getCategories() {
        reloadCategories();
        return categories;
    }

    /**
     * Same query and same returned list as getCategories.
     */
    public ArrayList<Category> getAllCategories() {
        reloadCategories();
        return categories;
    }

    /**
     * Delegates straight to loadDayCounts with the same arguments.
     */
    public void reloadDayCounts(String from, String to, Category cat) {
        loadDayCounts(from, to, cat);
    }

    /**
     * Rebuilds openTaskCounts and doneTaskCounts for the inclusive dateid range, counting tasks
     * whose type is neither 0 nor 10, grouped by date. Status 0 rows go to the open map and status
     * 1 rows to the done map, each with its own CalendarDay. A date with 3 open and 2 done tasks
     * therefore appears in both maps: openTaskCount 3 in one and doneTaskCount 2 in the other.
     * Dates with no matching task are absent rather than zero.
     */
    public final void loadDayCounts(String fromDate, String toDate, Category cat) {

        String catqry = "";
        String[] catArgs = null;

        if (cat != null && cat.getName() != null) {
            if (!cat.getName().equals("All Journals")) {
                catqry = " AND cat=?";
                catArgs = new String[]{cat.getName()};
            }
        }

        openTaskCounts.clear();

        // The range test compares dateid as text, so it picks the right dates only while the
        // stored format sorts in date order. fromDate and toDate are placed in the SQL text, while
        // the category goes through a bound parameter.
        String qry = "select dateid, COUNT(*) as entries  FROM stasks WHERE type != 0 AND type != 10" +
                " AND dateid >= '" + fromDate + "' AND dateid <= '" + toDate + "' AND status = 0 " + catqry + " GROUP BY dateid";

        // catArgs is null exactly when catqry adds no placeholder, so the argument count always
        // matches the SQL.
        Cursor cursor = db.rawQuery(qry, catArgs);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                CalendarDay dc = new CalendarDay();

                dc.dateId = cursor.getString(0);
                dc.openTaskCount = cursor.getInt(1);

                openTaskCounts.put(dc.dateId, dc);

            } while (cursor.moveToNext());
        }

        cursor.close();

        doneTaskCounts.clear();

        // Same query with status 1; catArgs is reused because catqry adds the same single
        // placeholder.
        qry = "select dateid, COUNT(*) as entries  FROM stasks WHERE type != 0 AND type != 10" +
                " AND dateid >= '" + fromDate + "' AND dateid <= '" + toDate + "' AND status = 1 " + catqry + " GROUP BY dateid";

        cursor = db.rawQuery(qry, catArgs);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                CalendarDay dc = new CalendarDay();

                dc.dateId = cursor.getString(0);
                dc.doneTaskCount = cursor.getInt(1);

                doneTaskCounts.put(dc.dateId, dc);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }


    /**
     * Delegates straight to loadSummaries with the same arguments.
     */
    public void reloadSummaries(String from, String to, Category cat) {
        loadSummaries(from, to, cat);
    }

    /**
     * Rebuilds journalCounts by counting journals per date in the range, leaving out type 'e'.
     * Then rebuilds taskNames from type 0 tasks in the same range. Only the journal count honours
     * the category; the task-name query takes no arguments and covers every category.
     */
    public final void loadSummaries(String fromDate, String toDate, Category cat) {

        String catqry = "";
        String[] catArgs = null;

        if (cat != null && cat.getName() != null) {
            if (!cat.getName().equals("All Journals")) {
                catqry = " AND cat = ?";
                catArgs = new String[]{cat.getName()};
            }
        }

        journalCounts.clear();

        String qry = "select dateid, COUNT(*) as entries  FROM journals WHERE dateid >= '" + fromDate + "' AND dateid <= '" + toDate + "' " +
                "AND type != 'e'" + catqry + " GROUP BY dateid";

        Cursor cursor = db.rawQuery(qry, catArgs);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                CalendarDay dc = new CalendarDay();

                dc.dateId = cursor.getString(0);
                dc.journalCount = cursor.getInt(1);

                journalCounts.put(dc.dateId, dc);

            } while (cursor.moveToNext());
        }

        cursor.close();

        qry = "select dateid,name  FROM stasks WHERE dateid >= '" + fromDate + "' AND dateid <= '"
                + toDate + "' AND type = 0";

        taskNames.clear();

        cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                // When a date has several type 0 tasks, each put replaces the previous one, so the
                // name kept comes from the last row the cursor returns.
                taskNames.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Replaces the contents of categories in place with every row ordered by name. It keeps the
     * same list object, so anyone holding it sees the new contents.
     */
    public final void reloadCategories() {

        if (categories == null) {
            categories = new ArrayList<Category>();
        }

        categories.clear();

        Cursor cursor = db.query(
                "category",  // The table to query
                new String[]{
                        "cid",
                        "name"
                },                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                "name"                                 // The sort order
        );

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                Category category = new Category(name);
                category.setId(id);
                categories.add(category);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Deletes the stasks row whose sid equals id; the id is formatted into the WHERE text rather
     * than bound.
     */
    public void deleteTask(long id, boolean refresh) {
        String sql = String.format("%s = %s", "sid", id);

        db.delete(
                "stasks",
                sql,
                null
        );

    }

    /**
     * Wraps the candidate with StringWrapper.wrap, the same transform setPasscode applies before
     * storing. Returns true when any password row holds that wrapped value; the result depends
     * only on whether a row matches.
     */
    public boolean checkPasscode(String pass) {

        String qry = "SELECT enabled,passcode FROM password WHERE passcode = ?";

        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(StringWrapper.wrap(pass))});
        cursor.moveToFirst();
        boolean ret = false;

        if (!cursor.isAfterLast()) {
            ret = true;
        }

        cursor.close();
        return ret;

    }

    /**
     * Returns the alic column of the first row of the alic table, or null when the table is empty
     * or reading the blob throws.
     */
    public byte[] getAlicBlob() {

        Cursor cursor = db.query(
                "alic",  // The table to query
                new String[]{
                        "alic",
                },                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        cursor.moveToFirst();
        byte[] ret = null;

        try {
            if (!cursor.isAfterLast()) {
                ret = cursor.getBlob(0);
            }
        } catch (Exception ex) {
            ret = null;
        }

        if (cursor != null) cursor.close();

        return ret;
    }

    /**
     * Always returns a Password; when the table has no row it carries whatever defaults the
     * Password constructor sets. The stored passcode goes through StringWrapper.unwrap, reversing
     * the wrap done by setPasscode, while question, answer and email are returned as stored.
     */
    public Password getPassword() {

        Cursor cursor = db.query(
                "password",  // The table to query
                new String[]{
                        "enabled",
                        "passcode",
                        "question",
                        "answer",
                        "email"
                },                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        cursor.moveToFirst();

        Password pw = new Password();

        if (!cursor.isAfterLast()) {
            pw.setEnabled(cursor.getInt(0));
            pw.setPasscode(StringWrapper.unwrap(cursor.getString(1)));
            pw.setQuestion(cursor.getString(2));
            pw.setAnswer(cursor.getString(3));
            pw.setEmail(cursor.getString(4));

        }

        cursor.close();
        return pw;
    }

    /**
     * The UPDATE has no WHERE clause, so it rewrites every row of the password table. On an empty
     * table nothing changes, yet the method still returns true; only SQLException maps to false.
     */
    public boolean setSecurityQuestion(String question, String answer, String email) {

        String up = "UPDATE password set question = ?, answer = ?, email = ? ";

        try {

            db.execSQL(up, new Object[]{question, answer, email});

            return true;

        } catch (SQLException ex) {
            return false;
        }
    }

    /**
     * Also sets enabled to 1 on every row, so setting a passcode turns protection on. The passcode
     * is stored in wrapped form so that checkPasscode, which wraps its input, can match it.
     */
    public boolean setPasscode(String passcode) {

        String up = "UPDATE password set enabled = 1, passcode = ? ";

        try {

            db.execSQL(up, new Object[]{String.valueOf(StringWrapper.wrap(passcode))});

            return true;

        } catch (SQLException ex) {
            return false;
        }

    }

    /**
     * Inserts each journal without touching dayJournals and counts those that received a positive
     * row id. SQLiteDatabase.insert returns -1 on failure, so failed rows are left out of the
     * count; a null or empty list returns 0.
     */
    public int insertJournals(ArrayList<Journal> journals) {

        int ret = 0;

        if (journals != null && journals.size() > 0) {

            for (Journal j : journals) {
                insertJournal(j, false);
                if (j.getId() > 0) {
                    ret += 1;
                }
            }

        }

        return ret;
    }

    /**
     * Same counting rule as insertJournals, applied to tasks, and dayTasks is left untouched.
     */
    public int insertTasks(ArrayList<Task> tasks) {

        int ret = 0;

        if (tasks != null && tasks.size() > 0) {

            for (Task task : tasks) {
                insertTask(task, false);
                if (task.getId() > 0) {
                    ret++;
                }
            }

        }

        return ret;
    }

    /**
     * Writes every field except id, which SQLite assigns; the returned row id, or -1 when the
     * insert fails, is stored back on j.
     */
    public void insertJournal(Journal j, boolean refresh) {

        ContentValues values = new ContentValues();

        values.put("eid", j.getEid());
        values.put("dateid", j.getDateId());
        values.put("type", j.getType());
        values.put("title", j.getTitle());
        values.put("text", j.getText());
        values.put("time", j.getTime());
        values.put("timestamp", j.getTimestamp());
        values.put("address", j.getAddress());
        values.put("latitude", j.getLatitude());
        values.put("longitude", j.getLongitude());
        values.put("cat", j.getCat());

        long id = db.insert("journals", null, values);
        j.setId(id);

        // With refresh true, dayJournals must already exist; onCreate ensures this by calling
        // loadJournalsForDate.
        if (refresh) {
            dayJournals.add(j);
        }
    }

    /**
     * Writes every column except sid, which SQLite assigns, and stores the new row id, or -1 on
     * failure, on t.
     */
    public void insertTask(Task t, boolean refresh) {

        ContentValues values = new ContentValues();

        values.put("pid", t.getPid());
        values.put("type", t.getType());
        values.put("dateid", t.getDateId());
        values.put("time", t.getTime());
        values.put("starttime", t.getStartTime());
        values.put("endtime", t.getEndTime());
        values.put("status", t.getStatus());
        values.put("pri", t.getPriority());
        values.put("cat", t.getCat());
        values.put("name", t.getName());
        values.put("desc", t.getDesc());

        long id = db.insert("stasks", null, values);
        t.setId(id);

        if (refresh) {
            dayTasks.add(t);
        }

    }

    /**
     * Returns the greatest journal dateid not after today, compared as text against
     * DateUtil.getTodayDate(). MAX over no rows still yields one row holding NULL, so with no
     * journals the cursor is not empty and getString returns null.
     */
    public final String queryLatestDate() {

        String d = null;

        String qry = "SELECT MAX(dateid) FROM journals WHERE dateid <= '" + DateUtil.getTodayDate() + "'";

        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            d = cursor.getString(0);
        }

        cursor.close();

        return d;
    }

    /**
     * Static, so it is shared across instances and readable without one; set by onCreate,
     * refreshCurrentDate and getEntriesForDate.
     */
    public static String currentDate = null;

    /**
     * Re-queries the latest journal date, stores it in currentDate and returns it.
     */
    public String refreshCurrentDate() {
        return currentDate = queryLatestDate();
    }

    /**
     * Returns tasks and journals for one date as Journal objects and also records the date in
     * currentDate. Task rows are mapped onto journal columns: sid becomes id, name becomes title,
     * desc becomes text and endtime becomes timestamp, with eid 0, an empty address and zero
     * coordinates. Journal rows get status 0. Tasks of type '10' and journals of type 'e' are left
     * out.
     */
    public ArrayList<Journal> getEntriesForDate(String date, Category cat) {

        currentDate = date;

        ArrayList<Journal> ret = new ArrayList<>();

        String cd = "dateid = '" + date + "'";
        String[] catArgs = null;

        if (cat != null && cat.getName() != null) {
            if (!cat.getName().equals("All Journals")) {
                cd += " AND cat=?";
                // The category clause appears in both halves of the UNION, through cd for tasks
                // and in the journal WHERE, so the name is bound twice.
                catArgs = new String[]{cat.getName(), cat.getName()};
            }
        }

        // filter is the date test alone, so the journal half adds its own category placeholder
        // only when catArgs is set.
        String filter = "dateid = '" + date + "'";

        String qry = "";

        //Entries and tasks

        qry = "SELECT sid as id, " +
                " 0 as eid," +
                " dateid, " +
                " type, " +
                " name as title, " +
                " desc as text, " +
                " time, " +
                " endtime as timestamp, " +
                " status, " +
                " \"\" as address, " +
                " 0 as latitude, " +
                " 0 as longitude, " +
                " cat  FROM stasks " +
                "WHERE " + cd + " AND type != '10'" +
                " UNION ALL " +
                "SELECT id, " +
                " eid, " +
                " dateid, " +
                " type, " +
                " title, " +
                " text , " +
                " time, " +
                " timestamp, " +
                " 0 as status, " +
                " address, " +
                " latitude, " +
                " longitude, " +
                " cat  FROM journals " +
                "WHERE " + filter + (catArgs != null ? " AND cat=?" : "") + " AND type != 'e' " +
                "ORDER BY dateid, time ASC ";

        // ORDER BY applies to the whole UNION; with a single date it sorts by the time text, so
        // tasks and journals interleave by time regardless of their table.
        Cursor cursor = db.rawQuery(qry, catArgs);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                long id = cursor.getLong(0);
                long eid = cursor.getLong(1);
                String dateId = cursor.getString(2);
                String type = cursor.getString(3);
                String title = cursor.getString(4);
                String text = cursor.getString(5);
                String time = cursor.getString(6);
                long timestamp = cursor.getLong(7);
                int status = cursor.getInt(8);
                String address = cursor.getString(9);
                float latitude = cursor.getFloat(10);
                float longitude = cursor.getFloat(11);
                String catName = cursor.getString(12);

                Journal j = new Journal(dateId);

                j.setId(id);
                j.setEid(eid);
                j.setDateId(dateId);
                j.setType(type);
                j.setTitle(title);
                j.setText(text);
                j.setTime(time);
                j.setTimestamp(timestamp);
                j.setAddress(address);
                j.setLatitude(latitude);
                j.setLongitude(longitude);
                j.setCat(catName);
                // status is a public field set directly; it holds the task's status, or 0 for
                // journal rows.
                j.status = status;

                ret.add(j);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return ret;

    }

    /**
     * Returns up to limit items at or before ts, merging type 0 tasks, keyed by endtime, with
     * journals other than type 'e', keyed by timestamp. dir is placed after ORDER BY timestamp and
     * limit after LIMIT, so dir must be ASC or DESC. For example, ts set to the current time, dir
     * DESC and limit 20 give the 20 most recent items, newest first.
     */
    public ArrayList<Journal> getEntriesBefore(long ts, Category cat, String dir, int limit) {

        ArrayList<Journal> ret = new ArrayList<>();

        String catqry = "";
        String[] catArgs = null;

        if (cat != null && cat.getName() != null) {
            if (!cat.getName().equals("All Journals")) {
                catqry = " AND cat=?";
                // Same rule as getEntriesForDate: catqry is appended to both halves of the UNION,
                // so the name is bound once for each half.
                catArgs = new String[]{cat.getName(), cat.getName()};
            }
        }


        // ts is compared against endtime for tasks and timestamp for journals, the same values the
        // union exposes as its timestamp column, so the cutoff and the ORDER BY use one scale.
        String qry = "SELECT sid as id, " +
                " 0 as eid," +
                " dateid, " +
                " type, " +
                " name as title, " +
                " desc as text, " +
                " time, " +
                " endtime as timestamp, " +
                " status, " +
                " \"\" as address, " +
                " 0 as latitude, " +
                " 0 as longitude, " +
                " cat  FROM stasks " +
                "WHERE type == '0' AND endtime <= " + ts + catqry +
                " UNION ALL " +
                "SELECT id, " +
                " eid, " +
                " dateid, " +
                " type, " +
                " title, " +
                " text , " +
                " time, " +
                " timestamp, " +
                " 0 as status, " +
                " address, " +
                " latitude, " +
                " longitude, " +
                " cat  FROM journals " +
                "WHERE type != 'e' AND timestamp <= " + ts + catqry +
                " ORDER BY timestamp " + dir +
                " LIMIT " + limit;

        Cursor cursor = db.rawQuery(qry, catArgs);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                String date = cursor.getString(2);
                Journal e = new Journal(date);
                e.setId(cursor.getLong(0));
                e.setEid(cursor.getLong(1));
                e.setDateId(date);
                e.setType(cursor.getString(3));
                e.setTitle(cursor.getString(4));
                e.setText(cursor.getString(5));
                e.setTime(cursor.getString(6));
                e.setTimestamp(cursor.getLong(7));
                // Only task rows can have a nonzero status, since the journal half supplies 0.
                e.status = cursor.getInt(8);
                e.setAddress(cursor.getString(9));
                e.setLatitude(cursor.getFloat(10));
                e.setLongitude(cursor.getFloat(11));
                e.setCat(cursor.getString(12));

                ret.add(e);
            } while (cursor.moveToNext());
        }

        cursor.close();


        return ret;

    }

    /**
     * Returns the first task with the given type and dateid, or null. With LIMIT 1 and no sort
     * order, if several tasks match, which one comes back is not fixed.
     */
    public Task findTask(int type, String dateId) {
        Task ret = null;

        // type is bound as its decimal string and compared against the type column.
        String[] selectionArgs = {
                String.valueOf(type),
                dateId
        };

        String limit = "1";


        Cursor cursor = db.query(
                "stasks",  // The table to query
                new String[]{
                        "sid",
                        "pid",
                        "type",
                        "dateid",
                        "time",
                        "starttime",
                        "endtime",
                        "status",
                        "pri",
                        "cat",
                        "name",
                        "desc"
                },                               // The columns to return
                "type = ? AND dateid = ? ",                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null,                                 // The sort order
                limit
        );

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {

            long id = cursor.getLong(0);
            long pid = cursor.getLong(1);
            int rowType = cursor.getInt(2);
            String rowDateId = cursor.getString(3);
            String time = cursor.getString(4);
            long startTime = cursor.getLong(5);
            long endTime = cursor.getLong(6);
            int status = cursor.getInt(7);
            int pri = cursor.getInt(8);
            String cat = cursor.getString(9);
            String name = cursor.getString(10);
            String desc = cursor.getString(11);

            ret = new Task();
            ret.setId(id);
            ret.setPid(pid);
            ret.setType(rowType);
            ret.setDateId(rowDateId);
            ret.setTime(time);
            ret.setStartTime(startTime);
            ret.setEndTime(endTime);
            ret.setStatus(status);
            ret.setPriority(pri);
            ret.setCat(cat);
            ret.setName(name);
            ret.setDesc(desc);


        }


        cursor.close();

        return ret;

    }


    /**
     * Rewrites every column except sid and pid on the row whose sid equals task.getId(). Returns
     * the number of rows changed, which is 0 when no row has that id.
     */
    public int updateTask(Task task) {

        ContentValues values = new ContentValues();

        values.put("type", task.getType());
        values.put("dateid", task.getDateId());
        values.put("time", task.getTime());
        values.put("starttime", task.getStartTime());
        values.put("endtime", task.getEndTime());
        values.put("status", task.getStatus());
        values.put("pri", task.getPriority());
        values.put("cat", task.getCat());
        values.put("name", task.getName());
        values.put("desc", task.getDesc());

        String sql = String.format("%s = %d", "sid", task.getId());

        return db.update("stasks", values, sql, null);
    }

    /**
     * Rewrites every column except id on the journal row matching ent.getId() and returns the
     * count of changed rows.
     */
    public int updateJournal(Journal ent, boolean refresh) {

        ContentValues values = new ContentValues();

        values.put("eid", ent.getEid());
        values.put("dateid", ent.getDateId());
        values.put("type", ent.getType());
        values.put("title", ent.getTitle());
        values.put("text", ent.getText());
        values.put("time", ent.getTime());
        values.put("timestamp", ent.getTimestamp());
        values.put("address", ent.getAddress());
        values.put("latitude", ent.getLatitude());
        values.put("longitude", ent.getLongitude());
        values.put("cat", ent.getCat());

        String sql = String.format("%s = %d", "id", ent.getId());

        return db.update("journals", values, sql, null);

    }

    /**
     * Returns true only when insert gives a positive row id, and only then is category's id set. Any
     * exception thrown during the insert also yields false.
     */
    public boolean addCategory(Category category) {

        boolean ret = false;
        long id = -1;

        ContentValues values = new ContentValues();

        values.put("name", category.getName());

        try {

            id = db.insert("category", null, values);

            if (id > 0) {

                category.setId(id);

                ret = true;

            }

        } catch (Exception ex) {

        }

        return ret;

    }

    /**
     * Deletes the journals row with this id; nothing is removed from dayJournals.
     */
    public void deleteJournal(long id) {

        String sql = String.format("%s = %s", "id", id);

        db.delete(
                "journals",
                sql,
                null
        );

    }

    /**
     * Removes only the category row. Journals and tasks store the category name in their cat
     * column, so their cat text is left as it was.
     */
    public void deleteCategory(long id) {

        String sql = String.format("%s = %s", "cid", id);

        db.delete(
                "category",
                sql,
                null
        );

    }

    /**
     * Opens the writable database first, since the two loads that follow query it. On a new
     * instance dayJournals is null, so today's journals are loaded with no category filter.
     * currentDate is static and is only queried when no date has been set yet.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DatabaseHelper dbh = new DatabaseHelper(this);

        db = dbh.getWritableDatabase();

        if (dayJournals == null) {
            loadJournalsForDate(DateUtil.getTodayDate(), null);
        }

        if (currentDate == null) {
            currentDate = queryLatestDate();
        }

    }

    /**
     * Closes db before handing off to the superclass; any query made on it afterwards would throw.
     */
    @Override
    public void onTerminate() {

        db.close();

        super.onTerminate();

    }

    /**
     * These getters return the live maps rather than copies, so their contents change on the next
     * load.
     */
    public Map<String, CalendarDay> getJournalCounts() {
        return journalCounts;
    }

    public Map<String, CalendarDay> getDoneTaskCounts() {
        return doneTaskCounts;
    }

    public Map<String, CalendarDay> getOpenTaskCounts() {
        return openTaskCounts;
    }

    public Map<String, String> getTaskNames() {
        return taskNames;
    }

    /**
     * Refills dayJournals in place with one date's journals ordered by timestamp, filtering by
     * category name unless the category is null, nameless or All Journals. Unlike
     * getEntriesForDate, it reads journals only and keeps type 'e' rows.
     */
    public final void loadJournalsForDate(String date, Category cat) {

        if (dayJournals == null) {
            dayJournals = new ArrayList<>();
        }

        dayJournals.clear();

        String[] selectionArgs = {
                date
        };

        String selc = "dateid = ?";

        if (cat != null && cat.getName() != null) {
            if (!cat.getName().equals("All Journals")) {
                selc += " AND cat = ?";
                // Values are bound in the order of their placeholders: date first, then the
                // category name.
                selectionArgs = new String[]{
                        date,
                        cat.getName()
                };
            }
        }

        Cursor cursor = db.query(
                "journals",  // The table to query
                new String[]{
                        "id",
                        "eid",
                        "dateid",
                        "type",
                        "title",
                        "text",
                        "time",
                        "timestamp",
                        "address",
                        "latitude",
                        "longitude",
                        "cat"
                },                               // The columns to return
                selc,                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                "timestamp ASC "                                 // The sort order
        );

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {

                long id = cursor.getLong(0);
                long eid = cursor.getLong(1);
                String dateId = cursor.getString(2);
                String type = cursor.getString(3);
                String title = cursor.getString(4);
                String text = cursor.getString(5);
                String time = cursor.getString(6);
                long timestamp = cursor.getLong(7);
                String address = cursor.getString(8);
                float latitude = cursor.getFloat(9);
                float longitude = cursor.getFloat(10);
                String catName = cursor.getString(11);

                Journal j = new Journal(dateId);

                j.setId(id);
                j.setEid(eid);
                j.setDateId(dateId);
                j.setType(type);
                j.setTitle(title);
                j.setText(text);
                j.setTime(time);
                j.setTimestamp(timestamp);
                j.setAddress(address);
                j.setLatitude(latitude);
                j.setLongitude(longitude);
                j.setCat(catName);

                dayJournals.add(j);

            } while (cursor.moveToNext());
        }

        cursor.close();

    }

    /**
     * Same lookup as findCategoryByName with the fixed name Personal; returns null when no such
     * row exists.
     */
    public Category getPersonalCategory() {

        Category ret = null;

        String[] selectionArgs = {
                "Personal"
        };

        Cursor cursor = db.query(
                "category",  // The table to query
                new String[]{
                        "cid",
                        "name",
                },                               // The columns to return
                "name = ?",                                // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {

            long id = cursor.getLong(0);
            String name = cursor.getString(1);

            ret = new Category(name);
            ret.setId(id);
        }

        cursor.close();

        return ret;
    }

    /**
     * Fills journalRows with every journal in the inclusive date range, type 'e' included, ordered
     * by timestamp and keyed by position in the result. Each value is a CalendarDay carrying
     * dateId, time, title and text. The category filter uses a single bound placeholder.
     */
    public Map queryJournalRows(String from, String to, Category cat) {

        journalRows.clear();

        String catqry = "";
        String[] catArgs = null;
        if (cat != null && cat.getName() != null && !cat.getName().equals("All Journals")) {
            catqry = " AND cat = ?";
            catArgs = new String[]{cat.getName()};
        }

        String qry = "select dateid,time,title,text,cat FROM journals WHERE dateid >= '" + from + "' AND dateid <= '" + to + "' " + catqry + " ORDER BY timestamp ASC";

        Cursor cursor = db.rawQuery(qry, catArgs);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            // i counts the rows read, so the first row is keyed "0", the second "1", and so on.
            int i = 0;
            do {

                CalendarDay r = new CalendarDay();

                r.dateId = cursor.getString(0);
                r.time = cursor.getString(1);
                r.title = cursor.getString(2);
                r.text = cursor.getString(3);
                cursor.getString(4);


                journalRows.put(String.valueOf(i), r);
                i++;

            } while (cursor.moveToNext());
        }

        cursor.close();

        return journalRows;
    }

    /**
     * Fills entryRows with journals in the date range other than type 'e', ordered by timestamp
     * and keyed by position. With tasks true, the query is replaced by a UNION that also brings in
     * type 0 tasks. There is no category filter here and no bound arguments.
     */
    public Map queryEntryRows(String from, String to, boolean tasks) {

        entryRows.clear();

        String cd = "dateid >= '" + from + "' AND dateid <= '" + to + "'";

        // filter limits the task half of the UNION to type '0' rows in the same date range.
        String filter = cd + " AND type = '0'";

        String qry = "";

        //Entries and tasks
        qry = "SELECT id, " +
                " eid," +
                " dateid, " +
                " type, " +
                " title, " +
                " text, " +
                " time, " +
                " timestamp, " +
                " 0 as status, " +
                " address, " +
                " latitude, " +
                " longitude, " +
                " cat  FROM journals " +
                "WHERE " + cd + " AND type != 'e' " +
                "ORDER BY timestamp ASC ";

        if (tasks) {
            // Task rows get an empty text rather than desc, unlike the unions in getEntriesForDate
            // and getEntriesBefore. They use endtime as their timestamp for the shared ORDER BY.
            qry = "SELECT sid as id, " +
                    " 0 as eid," +
                    " dateid, " +
                    " type, " +
                    " name as title, " +
                    " \"\" as text, " +
                    " time, " +
                    " endtime as timestamp, " +
                    " status, " +
                    " \"\" as address, " +
                    " 0 as latitude, " +
                    " 0 as longitude, " +
                    " cat  FROM stasks " +
                    "WHERE " + filter +
                    " UNION ALL " +
                    "SELECT id, " +
                    " eid, " +
                    " dateid, " +
                    " type, " +
                    " title, " +
                    " text , " +
                    " time, " +
                    " timestamp, " +
                    " 0 as status, " +
                    " address, " +
                    " latitude, " +
                    " longitude, " +
                    " cat  FROM journals " +
                    "WHERE " + cd + " AND type != 'e' " +
                    "ORDER BY timestamp ASC ";
        }

        Cursor cursor = db.rawQuery(qry, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            int i = 0;
            do {

                long id = cursor.getLong(0);
                long eid = cursor.getLong(1);
                String dateId = cursor.getString(2);
                String type = cursor.getString(3);
                String title = cursor.getString(4);
                String text = cursor.getString(5);
                String time = cursor.getString(6);
                long timestamp = cursor.getLong(7);
                int status = cursor.getInt(8);
                String address = cursor.getString(9);
                float latitude = cursor.getFloat(10);
                float longitude = cursor.getFloat(11);
                String cat = cursor.getString(12);

                Journal j = new Journal(dateId);

                j.setId(id);
                j.setEid(eid);
                j.setDateId(dateId);
                j.setType(type);
                j.setTitle(title);
                j.setText(text);
                j.setTime(time);
                j.setTimestamp(timestamp);
                j.setAddress(address);
                j.setLatitude(latitude);
                j.setLongitude(longitude);
                j.setCat(cat);
                j.status = status;

                // Keys restart at "0" on each call because entryRows was cleared at the top.
                entryRows.put(String.valueOf(i), j);
                i++;

            } while (cursor.moveToNext());
        }

        cursor.close();

        return entryRows;
    }

}
