package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.solbeno.android.providers.ItemContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Favorites tab counts and lists favourites; logged in, sync trades the changes for the server's list. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    AppDriver app = new AppDriver();

    /**
     * Opens the login screen from the menu, types the user and then the password in that order,
     * and submits.
     */
    static void logIn(AppDriver app, String user, String password) {
        app.menu("Log in");
        app.type(null, user);
        app.type(null, password);
        app.tap("Log in");
    }

    /**
     * Uses the top activity's resolver and orders rows by ctype, then item_id, so every "1-…"
     * entry comes before any "4-…" entry whatever order the rows were inserted in.
     */
    List<String> favorites() {
        List<String> out = new ArrayList<>();
        try (Cursor c = app.top().getContentResolver().query(ItemContentProvider.FAVORITE_URI,
                new String[] { "ctype", "item_id" }, null, null, "ctype, item_id")) {
            while (c.moveToNext()) {
                out.add(c.getInt(0) + "-" + c.getInt(1));
            }
        }
        return out;
    }

    @Before
    public void server() {
        AppDriver.server();
    }

    @Test
    public void favouritesAreCountedListedAndSyncedWithTheServer() throws Exception {
        // Starts the app through DownloadsTest's helper with ctype 4 and item 103; the item
        // favourited below later shows in the provider as 4-103.
        DownloadsTest.startWithDownloads(app, 4, 103);
        app.tap("Downloads");
        app.tap("Ringtones");
        app.tap("Old School Beat");
        // The detail page's list button adds the open item to the favourites.
        app.tap("#list_button");
        app.back();
        app.back();
        app.tap("Favorites");
        // Before any sync only the device's own favourite counts: one ringtone and nothing else.
        assertEquals("[Favorites, Wallpapers, 0, Ringtones, 1, Notification sounds, 0, Home, Downloads, Favorites, More]",
                app.texts().toString());
        app.tap("Ringtones");
        assertTrue(app.texts().toString(), app.texts().contains("Favorite ringtones") && app.texts().contains("Old School Beat"));
        app.back();

        // only a logged-in user syncs
        assertFalse(app.menuTitles().contains("Synchronize"));
        // The Synchronize item appears only once a user is logged in.
        logIn(app, "demo", "demo123");
        app.menu("Synchronize");
        // The sync keeps the local 4-103 and adds the server's 1-203 and 4-101.
        assertEquals("[1-203, 4-101, 4-103]", favorites().toString());
        assertEquals("[Favorites, Wallpapers, 1, Ringtones, 2, Notification sounds, 0, Home, Downloads, Favorites, More]",
                app.texts().toString());

        // a favourite taken off in the list is taken off at the server too
        app.tap("Ringtones");
        assertEquals("Sunny Pop Loop", app.texts().get(2)); // the last added, in the first row
        // Takes the first row, Sunny Pop Loop (4-101), off the favourites.
        app.tap("#favorite_icon");
        app.back();
        app.menu("Synchronize");
        // 4-101 does not come back with the server's list, so the removal reached the server.
        assertEquals("[1-203, 4-103]", favorites().toString());
        assertTrue(app.texts().toString().contains("Ringtones, 1"));
    }
}
