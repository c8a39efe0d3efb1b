/*
 * Creates the notification table, which keeps each message's ids, target, text, link, type, image,
 * read flag and date as text columns. Any version change drops the table, losing every stored
 * notification, then recreates it.
 */
package idn.dewa.wlb2c.indoxl.storage.notification;

import android.database.sqlite.SQLiteDatabase;

public class NotificationDb {

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists notification");
        onCreate(db);
    }
}
