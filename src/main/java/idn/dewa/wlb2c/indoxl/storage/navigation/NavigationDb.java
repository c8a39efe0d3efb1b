/*
 * Creates the navigation table, which holds title and link rows. On any version change it drops
 * the table and all its rows, then creates it again.
 */
package idn.dewa.wlb2c.indoxl.storage.navigation;

import android.database.sqlite.SQLiteDatabase;

public class NavigationDb {

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table navigation (_id integer primary key autoincrement, title text, LinkURI text)");
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists navigation");
        onCreate(db);
    }
}
