/*
 * Creates and migrates the app's SQLite schema (password, events, journals, category, tasks,
 * stasks, sync, alic, p_history) at version 8. onCreate builds every table through reset helpers
 * that drop and then recreate, while onUpgrade runs steps chosen only by comparing oldVersion
 * against fixed values, so an old database can pass through several steps in one call. The
 * constructor loads preferences first because onUpgrade writes lock state through PrefStore.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.calendar.JournalFiles;
import app.calendar.PrefStore;
import app.calendar.ProtectedValue;

public class DatabaseHelper extends SQLiteOpenHelper implements PurchaseColumns {

	public DatabaseHelper(Context context) {
		// Raising the version number here is what makes SQLiteOpenHelper call onUpgrade on
		// existing databases.
		super(context, "anytimejournal.sqlite", null, 8);
		try {
			// A failure while loading preferences is swallowed, so it cannot stop the helper from
			// being built.
			PrefStore.loadAllPrefs(context);
		} catch (Exception e) {
		}
	}

	public void createCategoryTable(SQLiteDatabase db) {
		db.execSQL("create table category (cid integer primary key autoincrement not null,name text unique not null );");
		db.execSQL("create unique index sIndexCatName on category (name);");

		// Seeds one default category, so a reset always leaves exactly one row.
		ContentValues vals = new ContentValues();
		vals.put("name", "Personal");

		db.insert("category", null, vals);

	}
	
	public void createSyncTable(SQLiteDatabase db) {
		db.execSQL("create table sync (timestamp integer primary key not null,did integer not null,type integer not null,act integer not null );");
		db.execSQL("create index sIndexType on sync (type);");

	}

	public void createEventTables(SQLiteDatabase db) {
		db.execSQL("create table password (enabled integer not null,passcode text null, question text null, answer text null, email text null);");

		// The password table is meant to hold this single row; clearPassword later blanks it in
		// place with an UPDATE instead of inserting.
		ContentValues vals = new ContentValues();
		vals.put("enabled", 0);
		vals.put("passcode", "");
		vals.put("question", "");
		vals.put("answer", "");
		vals.put("email", "");

		db.insert("password", null, vals);

		db.execSQL("create table events (id integer primary key autoincrement not null,dateid date not null, title text not null, text text not null, schedule blob not null);");
		db.execSQL("create index eIndexDateId on events (dateid);");
		db.execSQL("create index eIndexTitle on events (title);");

		db.execSQL("create table journals (id integer primary key autoincrement not null,eid integer not null, dateid date not null, type text not null, title text not null, text text, time text, timestamp integer not null, address text, latitude integer, longitude integer, cat text );");
		db.execSQL("create index aIndexDateId on journals (dateid);");
		db.execSQL("create index aIndexTitle on journals (title);");
		db.execSQL("create index aIndexCat on journals (cat);");

		// New databases get the same (title,timestamp) uniqueness that upgrades add after removing
		// duplicates.
		createJournalTitleIndex(db);

	}

	public void createTaskTables(SQLiteDatabase db) {
		db.execSQL("create table tasks (tid integer primary key autoincrement not null,type integer,timestamp integer not null,pri integer not null,cat text,name text not null,desc text,schedule blob );");

		db.execSQL("create index tIndexName on tasks (name);");
		// Two tasks with the same name and timestamp cannot both be stored; the second insert
		// fails.
		db.execSQL("create unique index tUInxNameTime on tasks (name,timestamp);");


		db.execSQL("create table stasks (sid integer primary key autoincrement not null,pid integer not null,type integer not null,dateid date not null, time text not null, starttime integer not null,endtime integer not null,status integer not null,pri integer not null,cat text,name text not null,desc text );");

		db.execSQL("create index sIndexPid on stasks (pid);");
		db.execSQL("create index sIndexDateId on stasks (dateid);");


		db.execSQL("create index sIndexCategory on stasks (cat);");
		db.execSQL("create index sIndexName on stasks (name);");
		db.execSQL("create unique index sUInxNameTime on stasks (name,endtime);");

	}

	public final void createJournalTitleIndex(SQLiteDatabase db) {
		db.execSQL("create unique index aUInxTitleTime on journals (title,timestamp);");
	}


	public final void removeDuplicateJournals(SQLiteDatabase db) {
		// Keeps only the highest rowid of each (title,timestamp) group, for example rows 4, 7 and
		// 9 sharing both leave only 9. This must run before createJournalTitleIndex, or building
		// the unique index fails on the duplicates.
		String stmt = "delete from journals where rowid NOT IN (SELECT MAX(rowid) FROM journals GROUP BY title,timestamp)";

		db.execSQL(stmt);

	}

	public void resetEventTables(SQLiteDatabase db) {
		db.execSQL("drop table if exists password;");
		db.execSQL("drop table if exists events;");
		db.execSQL("drop table if exists journals;");
		createEventTables(db);
	}

	public final void createAlicAndPurchaseTables(SQLiteDatabase db) {
		db.execSQL("drop table if exists alic;");
		db.execSQL("create table alic (alic blob not null);");

		db.execSQL("drop table if exists p_history;");
		db.execSQL("CREATE TABLE p_history(id integer primary key autoincrement not null,_id text, state integer, productId text not null, developerPayload text, purchaseTime integer );");
		   
		// Seeds the autoincrement counter so the first p_history id is 10002. This needs
		// sqlite_sequence to exist, which holds here because AUTOINCREMENT tables such as events
		// are created earlier in both onCreate and onUpgrade.
		db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('p_history', 10001);"); 

	}


	public void resetCategoryTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists category;");
		createCategoryTable(db);

	}
	
	public void resetSyncTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists sync;");
		createSyncTable(db);

	}

	public void resetTaskTables(SQLiteDatabase db) {
		db.execSQL("drop table if exists tasks;");
		db.execSQL("drop table if exists stasks;");
		createTaskTables(db);
	}

	public void clearPassword(SQLiteDatabase db) {
		db.execSQL("UPDATE password set enabled = 0, passcode = '', question = '', answer = '', email = '' ");

	}

	public final void insertAlic(SQLiteDatabase db) {
		// Stores the encoded bytes as the only alic row, since createAlicAndPurchaseTables drops
		// and recreates alic just before this runs.
		ProtectedValue pv = new ProtectedValue(null);
		pv.encodeValue(10);
		
		ContentValues vals  = new ContentValues();
		vals.put("alic", pv.getBytes());
		db.insert("alic", null, vals);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Order matters: the alic row is inserted only after createAlicAndPurchaseTables has built
		// its table.
		resetEventTables(db);
		resetCategoryTable(db);
		resetTaskTables(db);
		resetSyncTable(db);
		createAlicAndPurchaseTables(db);
		insertAlic(db);
		JournalFiles.unhideBackupDir();
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each check uses the original oldVersion, so the steps add up. Tracing oldVersion 1: the
		// category table is reset, the password is cleared, the task and sync tables are rebuilt,
		// journals gains a cat column, duplicate journals are removed, the alic tables are built
		// and the media-directory step runs.
		if (oldVersion == 1)
			resetCategoryTable(db);
		if (oldVersion == 1 || oldVersion == 2) {
			clearPassword(db);
			PrefStore.setLockEnabled(false);
			resetTaskTables(db);
			resetSyncTable(db);
		}
		if (oldVersion == 3){
			resetTaskTables(db);
			resetSyncTable(db);
			}
		if (oldVersion == 4){
			db.execSQL("ALTER TABLE journals ADD COLUMN cat TEXT;");
			db.execSQL("create index aIndexCat on journals (cat);");
			db.execSQL("create index sIndexCategory on stasks (cat);");
		}else if (oldVersion < 4){
			db.execSQL("ALTER TABLE journals ADD COLUMN cat TEXT;");
			db.execSQL("create index aIndexCat on journals (cat);");
		}
		if (oldVersion <= 5){
			// drop duplicate journals, then make (title,timestamp) unique
			removeDuplicateJournals( db);
			createJournalTitleIndex( db);
		}
		// Drops and recreates alic and p_history before inserting a fresh alic row.
		if (oldVersion < 7){
			createAlicAndPurchaseTables(db);
			insertAlic(db);
			JournalFiles.unhideBackupDir();
		}
		if (oldVersion < 8 ){
			// The no-media file is created only when unhideMediaDir returns true.
			if (JournalFiles.unhideMediaDir() ) {
				JournalFiles.createFile( JournalFiles.getNoMediaPath());
			}
		}
	}

}
