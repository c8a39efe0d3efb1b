/*
 * Exercises DB under Robolectric through two kinds of calls. The first kind is the per-user inbox
 * methods, which take a Context and a user name. The second kind works on the shared notification,
 * count, user and fingerprint tables, whose reads are filtered by the user named in the static
 * DB.getUser(String) call. Helpers build rows with predictable fields, so results can be compared
 * as lists of ids or column values. Tests that read filtered data call DB.getUser first.
 */
package idn.dewa.wlb2c.indoxl.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DB db = new DB(context);

    /**
     * Creates the user's inbox, then inserts one notification per id, with a message id made of
     * the user name plus the id (ann's id 5 gives "ann5"). The duplicate check in
     * keepsEachUsersInbox relies on this pattern.
     */
    private void inbox(String user, int... ids) throws Exception {
        db.CreateNotifDb(context, user);
        for (int id : ids) {
            db.InsertNotif(context, user, id, "title" + id, "content" + id, "1", "app://" + id, user + id);
        }
    }

    private static List<String> ids(List<String[]> rows) {
        List<String> ids = new ArrayList<>();
        for (String[] row : rows) {
            ids.add(row[0]);
        }
        return ids;
    }

    /**
     * Fills every notification column in table order, using values derived from messageId, an
     * empty link and read flag "0". It returns the new row id that get, delete and
     * readnotification take.
     */
    private long notify(String messageId, String target, String date) {
        return db.insertData(messageId, target, "title " + messageId, "body", "webbody", "0", "", "info",
                "img-" + messageId, "message " + messageId, "0", date);
    }

    /**
     * Reads one column from every row and then closes the cursor, so callers can pass a query
     * result straight in.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void keepsEachUsersInbox() throws Exception {
        db.CreateNotifDb(context, "ann");
        assertTrue(db.isNotifEmpty(context, "ann"));
        // An empty inbox reports 0 as its last id. After inserting 5, 9 and 2 it reports 9, the
        // largest id, not the last one inserted.
        assertEquals(0, db.getlastidnotif(context, "ann"));

        inbox("ann", 5, 9, 2);
        assertFalse(db.isNotifEmpty(context, "ann"));
        assertEquals(9, db.getlastidnotif(context, "ann"));
        assertThrows(SQLiteConstraintException.class,
                () -> db.InsertNotif(context, "ann", 10, "t", "c", "0", "", "ann5"));

        // Creating bob's inbox must leave ann's three rows in place, so each user's count stays
        // separate.
        inbox("bob", 1);
        assertEquals(3, db.CountAllNotif(context, "ann"));
        assertEquals(1, db.CountAllNotif(context, "bob"));
    }

    @Test
    public void opensMarksReadAndCountsUnreadOnly() throws Exception {
        inbox("ann", 1, 2, 3);
        // loadnotif returns the title, the content, the fourth insert argument and the link, in
        // that order.
        assertEquals(Arrays.asList("title2", "content2", "1", "app://2"), Arrays.asList(db.loadnotif(context, "ann", 2)));
        assertEquals(3, db.CountNotif(context, "ann"));

        // Reading id 2 lowers the unread count from 3 to 2, while the total stays 3.
        db.readednotif(context, "ann", 2);
        assertEquals(2, db.CountNotif(context, "ann"));
        assertEquals(3, db.CountAllNotif(context, "ann"));
    }

    @Test
    public void pagesNewestFirst() throws Exception {
        inbox("ann", 1, 2, 3, 4, 5);
        db.readednotif(context, "ann", 5);
        // With a page size of 2 the first page is ids 5 and 4. nextNotif takes the same size plus
        // an offset, so offset 2 gives 3 and 2, and offset 4 leaves only 1.
        List<String[]> first = db.readNotif(context, "ann", 2);
        assertEquals(Arrays.asList("5", "4"), ids(first));
        // Each row holds the id, title, content, fourth insert argument, link and read flag, which
        // is "1" here after reading id 5. The seventh field is a yyyy-MM-dd HH:mm:ss timestamp.
        assertEquals(Arrays.asList("5", "title5", "content5", "1", "app://5", "1"), Arrays.asList(first.get(0)).subList(0, 6));
        assertTrue(first.get(0)[6].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        assertEquals(Arrays.asList("3", "2"), ids(db.nextNotif(context, "ann", 2, 2)));
        assertEquals(Arrays.asList("1"), ids(db.nextNotif(context, "ann", 2, 4)));
    }

    @Test
    public void givesTheCurrentUsersNotificationsNewestFirst() {
        db.openDatabase();
        db.close();
        notify("m1", "ann", "2026-01-01");
        notify("m2", "", "2026-03-01");
        notify("m3", "bob", "2026-04-01");
        notify("m4", "ann", "2026-02-01");

        // The user is given as "Ann", yet rows targeted at "ann" match, so matching ignores case.
        // Rows with an empty target go to every user and bob's row is left out. The results come
        // newest date first: m2, m4, m1.
        DB.getUser("Ann");
        assertEquals(Arrays.asList("m2", "m4", "m1"), column(db.getData(), "messageId"));
    }

    @Test
    public void getGivesOneNotification() {
        notify("m1", "", "2026-01-01");
        long id = notify("m2", "", "2026-02-01");

        // get renames columns: NotifMessage comes back as message and imgntf as imageurl.
        ContentValues row = db.get(id);
        assertEquals(Long.valueOf(id), row.getAsLong("id"));
        assertEquals("title m2", row.getAsString("title"));
        assertEquals("message m2", row.getAsString("message"));
        assertEquals("img-m2", row.getAsString("imageurl"));
        assertEquals("2026-02-01", row.getAsString("date"));
        // An id with no row yields empty ContentValues, not null.
        assertEquals(0, db.get(id + 100).size());
    }

    @Test
    public void loadsAndMarksNotificationsRead() {
        long first = notify("m1", "", "2026-01-01");
        long second = notify("m2", "", "2026-02-01");

        // readnotification returns the number of rows it changed, 1 here. readallnotification
        // later sets the flag on both rows and returns 2.
        assertEquals(1, db.readnotification(first, "1"));
        assertEquals(Arrays.asList("1"), column(db.loadnotification(first), "isRead"));
        assertEquals(Arrays.asList("0"), column(db.loadnotification(second), "isRead"));

        assertEquals(2, db.readallnotification("1"));
        assertEquals(Arrays.asList("1"), column(db.loadnotification(second), "isRead"));
    }

    @Test
    public void deletesOneOrAllNotifications() {
        notify("m1", "", "2026-01-01");
        long second = notify("m2", "", "2026-02-01");
        notify("m3", "", "2026-03-01");
        // Both remaining rows have an empty target, so getData shows them to whichever user is
        // current.
        DB.getUser("ann");

        db.delete(second);
        assertEquals(Arrays.asList("m3", "m1"), column(db.getData(), "messageId"));
        db.deleteAll();
        assertEquals(Arrays.asList(), column(db.getData(), "messageId"));
    }

    @Test
    public void keepsUnreadCountRecords() {
        // The user name is stored lower-cased, and getCount matches the current user regardless of
        // case. getCountNull returns only the row stored with an empty user.
        long id = db.insertCount(3, "Ann");
        db.insertCount(1, "");
        DB.getUser("ANN");

        assertEquals(Arrays.asList("ann"), column(db.getCount(), "user"));
        assertEquals(Arrays.asList("1"), column(db.getCountNull(), "count"));
        assertEquals(1, db.updateCount(id, 7, "Ann"));
        assertEquals(Arrays.asList("7"), column(db.getCount(), "count"));
    }

    @Test
    public void keepsKnownUsers() {
        // insertUser lower-cases names. getUser() returns only the current user, while getAllUser
        // returns every user in insertion order.
        db.insertUser("Ann");
        db.insertUser("Bob");
        DB.getUser("ann");

        assertEquals(Arrays.asList("ann"), column(db.getUser(), "username"));
        assertEquals(Arrays.asList("ann", "bob"), column(db.getAllUser(), "username"));
    }

    @Test
    public void keepsFingerprintRecords() {
        int id = (int) db.insertFingerprint("Ann", "secret", "on", "phone");
        db.insertFingerprint("Bob", "other", "on", "tablet");

        assertEquals(Arrays.asList("ann"), column(db.getUserFingerPrint("ANN"), "username"));
        // updateFingerprint changes a row only when both its id and user name match, with case
        // ignored. Bob with ann's id changes nothing, ANN changes one row, and bob's row keeps
        // "on".
        assertEquals(0, db.updateFingerprint(id, "Bob", "off"));
        assertEquals(1, db.updateFingerprint(id, "ANN", "off"));
        assertEquals(Arrays.asList("off"), column(db.getUserFingerPrint("ann"), "status"));
        assertEquals(Arrays.asList("on"), column(db.getUserFingerPrint("bob"), "status"));
    }
}
