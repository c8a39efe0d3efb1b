/*
 * Stores notifications and account data in two SQLite databases. The per-user methods open DB-1.db
 * through the Context on each call, use a table named from the user id, and close it before
 * returning. The remaining methods use SimpleSQLiteOpenHelper over notification.db, with
 * notification, count, user and fingerprint tables. Queries that read the user id from the static
 * userid need DB.getUser(String) to be called first. Methods returning a Cursor leave the database
 * open, so the caller must close that cursor.
 */
package idn.dewa.wlb2c.indoxl.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import idn.dewa.wlb2c.indoxl.storage.notification.NotificationDb;

import java.util.ArrayList;
import java.util.List;

public class DB {
  public static final int DATABASE_VERSION = 0;
  /**
   * Owns notification.db; its onCreate builds the schema the first time a readable or writable
   * handle is requested.
   */
  private SQLiteOpenHelper _openHelper;
  /**
   * File opened by every per-user method, separate from the helper's notification.db.
   */
  public static final String DATABASE_NAME = "DB-1.db";
  /**
   * Handle for DB-1.db, reassigned by each per-user method and closed before that method returns.
   */
  private SQLiteDatabase db;
  /**
   * Set by openDatabase() or by the helper's onCreate; close() acts on this handle, so one of
   * those must run first.
   */
  SQLiteDatabase dbase;

  public DB(Context context) {
    _openHelper = new SimpleSQLiteOpenHelper(context);
  }

  public void openDatabase() {
	dbase = _openHelper.getWritableDatabase();
  }

  public void close() {
	dbase.close();
  }
  
  public void CreateNotifDb(Context context, String userid)
  {
		db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
		// messageID is unique and id is the primary key, so a later insert repeating either one
		// makes execSQL throw; date is filled in by the default when a row is inserted.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+notifTable(userid)+" (`id` int(255)," +
				" `messageID` VARCHAR(255) not null unique ," +
				"`title` VARCHAR(255),`content` longtext,`isLink` int(2)," +
				"`LinkURI` longtext, `is_read` int(2)," +
				"`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
				"PRIMARY KEY (`id`));" );
		db.close();
  }
  
  public int CountNotif(Context context, String userid)
  {
	  int total_notif_unread = 0;
		db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
		// Only rows whose is_read is still '0' are counted, so calling readednotif lowers this
		// total by one per row.
		Cursor notes_unread = db.rawQuery("SELECT count(*) FROM "+notifTable(userid)+" WHERE `is_read` = '0'", null);
	     notes_unread.moveToFirst();
	     total_notif_unread = notes_unread.getInt(0);
	     notes_unread.close();
	     db.close();
	     return total_notif_unread;
  }
  
  public int CountAllNotif(Context context, String userid)
  {
	  int total_notif = 0;
		db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
		// WHERE 1 matches every row, so this counts read and unread notifications together.
		Cursor notes = db.rawQuery("SELECT count(*) FROM "+notifTable(userid)+" WHERE 1", null);
	     notes.moveToFirst();
	     total_notif = notes.getInt(0);
	     notes.close();
	     db.close();
	     return total_notif;
  }
  
  public boolean isNotifEmpty(Context context, String userid)
  {
	  int total = 0;
	  db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
	  Cursor tabel = db.rawQuery("SELECT count(*) FROM "+notifTable(userid), null);
	  tabel.moveToFirst();
	  total = tabel.getInt(0);
	  tabel.close();
	  db.close();
	  // A count of zero gives true; for example, a freshly created table returns true.
	  if(total <= 0){return true;}
	  return false;
  }
  
  public int getlastidnotif(Context context, String userid)
  {
	  int total = 0;
	  db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
	  // Counting first lets an empty table return 0 without running the ordered query.
	  Cursor get = db.rawQuery("SELECT count(*) FROM "+notifTable(userid), null);
	 	get.moveToFirst();
	 	total = get.getInt(0);
	 	get.close();
	 	if(total>0) {
	 	// Sorting by id descending with LIMIT 1 returns the highest stored id; for example, ids 3,
	 	// 7 and 5 give 7.
	 	Cursor gets = db.rawQuery("SELECT `id` FROM "+notifTable(userid)+" WHERE 1 ORDER BY `id` DESC LIMIT 1;", null);
	 		gets.moveToFirst();
	 		if(gets == null)
	 		{
	 			total = 0;
	 			db.close();
	 			return total;
	 		}
	 		else
	 		{
	 			total = gets.getInt(0);
	 			gets.close();
	 			db.close();
	 			return total;
	 		}
	 		
	 	} else {
	 		db.close();
	 		return 0;
	 	}
  }
  
  public void InsertNotif(Context context, String userid, int id, String title, String content, String isLink, String LinkURI, String messageID) throws Exception
  {
	  	db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
	  	// Each value goes through String.valueOf, so a null title is stored as the text "null";
	  	// is_read always starts at '0', and date comes from the column default.
	  	db.execSQL("INSERT INTO "+notifTable(userid)+" (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)",
	  			new Object[]{ String.valueOf(id), String.valueOf(title), String.valueOf(content), String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(messageID) });
	  	db.close();
  }
  
  public List<String[]> readNotif(Context context, String userid, int range) {
		db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
		// LIMIT 0,range returns at most range rows, starting with the highest id; an empty table
		// gives an empty list because the loop never runs.
		Cursor cursor = db.rawQuery("SELECT * FROM "+notifTable(userid)+" WHERE 1 ORDER BY `id` DESC LIMIT 0,"+range+";" ,null);
		cursor.moveToFirst();
		
		List<String[]> data =  new ArrayList<String[]>();
		cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
    	  
    	  // Indexes follow the column order of the CREATE TABLE in CreateNotifDb; index 1
    	  // (messageID) is skipped.
    	  int iid = cursor.getInt(0);
    	  String ititle = cursor.getString(2);
    	  String icontent = cursor.getString(3);
    	  int iisLink = cursor.getInt(4);
    	  String iLinkURI = cursor.getString(5);
    	  int iis_read = cursor.getInt(6);
    	  String idate = cursor.getString(7);
    	  
    	  // Each entry is id, title, content, isLink, LinkURI, is_read, date, with the integer
    	  // columns turned into strings.
    	  data.add(new String[]{ Integer.toString(iid), ititle, icontent, Integer.toString(iisLink), iLinkURI, Integer.toString(iis_read), idate});
          cursor.moveToNext();
      }
		cursor.close();
		db.close();
		return data;
		
  }
  
  public List<String[]> nextNotif(Context context, String userid, int range, int limit) {
		db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
		Log.d("MIME","SELECT * FROM "+notifTable(userid)+" WHERE 1 ORDER BY `id` DESC LIMIT "+limit+","+range+";");
		// In LIMIT limit,range the first number is the offset; for example, limit 20 and range 10
		// return the 21st through 30th rows by descending id.
		Cursor cursor = db.rawQuery("SELECT * FROM "+notifTable(userid)+" WHERE 1 ORDER BY `id` DESC LIMIT "+limit+","+range+";",null);
		cursor.moveToFirst();
		
		List<String[]> data =  new ArrayList<String[]>();
		cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
    	  
    	  int iid = cursor.getInt(0);
    	  String ititle = cursor.getString(2);
    	  String icontent = cursor.getString(3);
    	  int iisLink = cursor.getInt(4);
    	  String iLinkURI = cursor.getString(5);
    	  int iis_read = cursor.getInt(6);
    	  String idate = cursor.getString(7);
    	  
    	  data.add(new String[]{ Integer.toString(iid), ititle, icontent, Integer.toString(iisLink), iLinkURI, Integer.toString(iis_read), idate});
          cursor.moveToNext();
      }
		cursor.close();
		db.close();
		return data;
		
  }
  
  /**
   * Returns title, content, isLink and LinkURI for one id, and expects a row with that id to
   * exist.
   */
  public String[] loadnotif(Context context, String userid, int id) {
		
		db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);

		String select = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM "+notifTable(userid)+" WHERE `id` = "+id;
		Cursor cursor = db.rawQuery(select,null);
		cursor.moveToFirst();
		String[] find = new String[] {
	    		cursor.getString(0),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(3),
	    };
		cursor.close();
		db.close();
		return find;
		
  }
  
  public void readednotif(Context context, String userid, int id) {
	  db = context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE,null);
	  // Setting is_read to '1' removes the row from the unread total reported by CountNotif.
	  String update = "UPDATE "+notifTable(userid)+" SET `is_read` = '1' WHERE `id` = "+id;
	  db.execSQL(update);
	  db.close();
  }
  
  public Cursor getData() {
	    SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
	    	// Target '' marks rows meant for every user, so the result is the current user's rows
	    	// plus those shared rows, newest date first.
	    	String query = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
	    	Log.e("userrrr", userid);
	      Cursor cursor = db.rawQuery(query,new String[]{ String.valueOf(userid) });
	      return cursor;
	    } else {
	      return null;
	    }
	  }
  
  public Cursor getCount() {
	    SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
	    	String query = "SELECT * FROM count WHERE user = ?";
	      Cursor cursor = db.rawQuery(query,new String[]{ String.valueOf(userid) });
	      return cursor;  
	    } else {
	      return null;
	    }
	  }

  public Cursor getCountNull() {
	    SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
	    	// Reads the count row stored with an empty user, kept apart from the per-user rows
	    	// read by getCount.
	    	String query = "SELECT * FROM count WHERE user = ''";
	      Cursor cursor = db.rawQuery(query,null);
	      return cursor;  
	    } else {
	      return null;
	    }
	  }

  public Cursor getUser() {
	    SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
	    	String query = "SELECT * FROM user WHERE username = ?";
	      Cursor cursor = db.rawQuery(query,new String[]{ String.valueOf(userid) });
	      return cursor;  
	    } else {
	      return null;
	    }
	  }

  public Cursor getAllUser() {
	    SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
	    	String query = "SELECT * FROM user";
	      Cursor cursor = db.rawQuery(query,null);
	      return cursor;  
	    } else {
	      return null;
	    }
	  }
  
  /**
   * Copies one notification into ContentValues under renamed keys (NotifMessage becomes message,
   * imgNtf becomes imageurl); when no row matches, the result is empty rather than null.
   */
  public ContentValues get(long id) 
  {
    SQLiteDatabase db = _openHelper.getReadableDatabase();
    if (db == null) {
      return null;
    }
    ContentValues values = new ContentValues();
    Cursor c = db.rawQuery(
            "select _id, title, NotifMessage, imgNtf, date from notification where _id = ?" , new String[] {String.valueOf(id)}
          );

        if (c.moveToNext()) {
          values.put("id", c.getLong(0));
          values.put("title", c.getString(1));
          values.put("message", c.getString(2));
          values.put("imageurl", c.getString(3));
          values.put("date", c.getString(4));
        }

        c.close();
        db.close();

        return values;
  }
  
  public Cursor getUserFingerPrint(String username) {
	    SQLiteDatabase db = _openHelper.getReadableDatabase();
	    if (db != null) {
	      // Usernames are lowercased here and in insertFingerprint and updateFingerprint, so
	      // lookups ignore case.
	      Cursor cursor = db.rawQuery("SELECT * FROM fingerprint WHERE username=?",new String[]{ username.toLowerCase() });
	      return cursor;  
	    } else {
	      return null;
	    }
	  }
  
  public long insertFingerprint(String user, String password, String status, String device) {
	    SQLiteDatabase db = _openHelper.getWritableDatabase();
	    if (db != null) {
	      ContentValues map = new ContentValues();
	      map.put("username", user.toLowerCase());
	      map.put("password", password);
	      map.put("status", status);
	      map.put("device", device);
	      // SQLiteDatabase.insert returns the new row id, or -1 on failure; 0 is returned only
	      // when no handle was obtained.
	      long id = db.insert("fingerprint", null, map);
	      db.close();
	      return id;
	    }
	    return 0;
	  }
  
  public long updateFingerprint(int id, String user, String status) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db != null) {
      ContentValues map = new ContentValues();
      Log.e("status", status);
      map.put("status", status);
      // Only status changes, and only on a row matching both the _id and the lowercased username;
      // the return value is the number of rows updated.
      long updated = db.update("fingerprint", map, "_id="+id+" AND username=?", new String[]{ user.toLowerCase() });
      db.close();
      return updated;
    }
    return 0;
  }
  
  public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String LinkURI, String type, String imgNtf, String NotifMessage, String isRead, String date) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db != null) {
      ContentValues map = new ContentValues();
      map.put("messageId", messageId);
      map.put("target", target);
      map.put("title", title);
      map.put("body", body);
      map.put("webbody", webbody);
      map.put("isLink", isLink);
      map.put("LinkURI", LinkURI);
      map.put("type", type);
      map.put("imgNtf", imgNtf);
      map.put("NotifMessage", NotifMessage);
      map.put("isRead", isRead);
      map.put("date", date);
      long id = db.insert("notification", null, map);
      db.close();
      return id;
    }
    return 0;
  }
  
  /**
   * Inserts a new count row each time and does not replace an existing row for the user;
   * updateCount changes an existing row.
   */
  public long insertCount(Integer count, String user) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db != null) {
      ContentValues map = new ContentValues();
      map.put("count", count);
      map.put("user", user.toLowerCase());
      long id = db.insert("count", null, map);
      db.close();
      return id;
    }
    return 0;
  }

  public long insertUser(String user) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db != null) {
      ContentValues map = new ContentValues();
      map.put("username", user.toLowerCase());
      long id = db.insert("user", null, map);
      Log.e("userid", String.valueOf(id));
      db.close();
      return id;
    }
    return 0;
  }

  public long updateCount(long id, long count, String user) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db != null) {
      ContentValues map = new ContentValues();     
      // _id is written back with the same value used in the WHERE clause, so the row keeps its
      // key.
      map.put("_id", id);
      map.put("count", count);
      map.put("user", user.toLowerCase());
      // Matching on both _id and user leaves the row unchanged when the id belongs to another
      // user, and the method then returns 0.
      long updated = db.update("count", map, "_id="+id+" AND user=?", new String[]{ user.toLowerCase() });
      db.close();
      return updated;
    }
    return 0;
  }
  
  public Cursor loadnotification(long id)
  {
	    SQLiteDatabase db = _openHelper.getWritableDatabase();
	    if (db != null) {
	    	String query = "SELECT * FROM notification WHERE _id = '"+id+"'";
	      Cursor cursor = db.rawQuery(query,null);
	      return cursor;  
	    } else {
	      return null;
	    }
  }
  
  public long readnotification(long id, String isread) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db != null) {
      ContentValues map = new ContentValues();
      map.put("isRead", isread);                                      
      long updated = db.update("notification", map, "_id = ?", new String[] {String.valueOf(id)});
      db.close();
      return updated;
    }
    return 0;
  }
  
  public long readallnotification(String isread) {
	    SQLiteDatabase db = _openHelper.getWritableDatabase();
	    if (db != null) {
	      ContentValues map = new ContentValues();
	      map.put("isRead", isread);                                      
	      // The null WHERE clause updates every notification row, whatever its target.
	      long updated = db.update("notification", map, null, null);
	      db.close();
	      return updated;
	    }
	    return 0;
	  }

  public void delete(long id) {
    SQLiteDatabase db = _openHelper.getWritableDatabase();
    if (db == null) {
      return;
    }
    db.delete("notification", "_id = ?", new String[]{ String.valueOf(id) });
    db.close();
  }
  
  public void deleteAll() {
	    SQLiteDatabase db = _openHelper.getWritableDatabase();
	    if (db == null) {
	      return;
	    }
	    // Removes every row from notification but keeps the table, unlike dropping it.
	    db.delete("notification", null, null);
	    db.close();
	  }
  
  /**
   * Inner class, so onCreate can store the new database in the outer dbase field.
   */
  class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

	    SimpleSQLiteOpenHelper(Context context) {
	      // Version 1 is fixed, so onUpgrade runs only after this number is raised.
	      super(context, "notification.db", null, 1);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	// Builds the notification table first; the three tables below complete the schema in
	    	// the same creation pass.
	    	NotificationDb.onCreate(db);
	    	db.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
	    	db.execSQL("create table user (_id integer primary key autoincrement, username text)");
	    	db.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
	    	dbase = db;
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    }

	  } 
  
  /**
   * Wraps the id in backticks and doubles any backtick inside it, so the id cannot end the
   * identifier early; for example, a`b gives `notif_a``b`, and null gives `notif_null`.
   */
  private static String notifTable(String userid) {
	  return "`notif_" + String.valueOf(userid).replace("`", "``") + "`";
  }
  
  public static void getUser(String user){
	  // Stored in lowercase to match the lowercased user columns written by insertUser and
	  // insertCount.
	  userid = user.toLowerCase();
  }
  
 /**
  * Static, so one value is shared by every DB instance and read by getData, getCount and
  * getUser().
  */
 static String userid;
}
