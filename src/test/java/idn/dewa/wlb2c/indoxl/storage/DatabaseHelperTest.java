/*
 * Opens the database through DatabaseHelper and puts one row in each of the notification and
 * navigation tables. It then calls onUpgrade and expects both tables to be empty, because the
 * upgrade drops and recreates them instead of carrying rows over.
 */
package idn.dewa.wlb2c.indoxl.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static int rows(SQLiteDatabase db, String table) {
        // count(*) always yields exactly one row, so moving to the first row needs no check. The
        // try block closes the cursor.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void createsBothTablesAndUpgradeLeavesThemEmpty() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // imgNtf differs in case from the declared imgntf column, which SQLite accepts because
        // column names are case-insensitive.
        db.execSQL("INSERT INTO notification (messageId, target, title, NotifMessage, imgNtf) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"m1", "", "t", "msg", "img"});
        db.execSQL("INSERT INTO navigation (title, LinkURI) VALUES (?, ?)", new Object[]{"Home", "app://home"});
        assertEquals(1, rows(db, "notification"));
        assertEquals(1, rows(db, "navigation"));

        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 2);
        assertEquals(0, rows(db, "notification"));
        assertEquals(0, rows(db, "navigation"));
        db.close();
    }
}
