/*
 * Builds ann's inbox with two notifications, one without a link and one with a link. It prints the
 * unread count and every row newest first, joined by " | ". It then marks id 2 read and prints the
 * count again, which drops by one.
 */
package idn.dewa.wlb2c.indoxl.storage;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: one user's inbox, as the app keeps it. Run with mvn -q test -Dtest=StorageExample */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DB db = new DB(context);
        db.CreateNotifDb(context, "ann");
        db.InsertNotif(context, "ann", 1, "Welcome", "Your account is ready", "0", "", "msg-1");
        db.InsertNotif(context, "ann", 2, "Offer", "New package this week", "1", "https://example.com/offer", "msg-2");
        System.out.println("unread: " + db.CountNotif(context, "ann"));
        // A page size of 10 covers both rows, so one readNotif call prints the whole inbox.
        for (String[] row : db.readNotif(context, "ann", 10)) {
            System.out.println(String.join(" | ", row));
        }
        db.readednotif(context, "ann", 2);
        System.out.println("unread after reading 2: " + db.CountNotif(context, "ann"));
    }
}
