/*
 * Opens indoxl.db at version 1 and passes schema creation and upgrades to NotificationDb and
 * NavigationDb, so each one manages its own tables in the shared database.
 */
package idn.dewa.wlb2c.indoxl.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wlb2c.indoxl.storage.navigation.NavigationDb;
import idn.dewa.wlb2c.indoxl.storage.notification.NotificationDb;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "indoxl.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NotificationDb.onCreate(db);
        NavigationDb.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both handlers receive the same version pair, so raising DATABASE_VERSION reaches each
        // schema.
        NotificationDb.onUpdate(db, oldVersion, newVersion);
        NavigationDb.onUpdate(db, oldVersion, newVersion);
    }
}
