package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Map;

import net.solbeno.android.providers.SearchHistoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search from the search dialog, its suggestions, results and history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    AppDriver app = new AppDriver();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The history rows: word and how often it was searched. */
    private String history() {
        StringBuilder b = new StringBuilder();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            b.append(c.getString(c.getColumnIndex("word"))).append('=').append(c.getString(c.getColumnIndex("occurrence"))).append(' ');
        }
        c.close();
        return b.toString().trim();
    }

    /** Suggestions come from a background thread of the search field; waits until text shows. */
    private void waitFor(String text) {
        for (int i = 0; i < 40 && !app.texts().contains(text); i++) {
            app.settle(250);
        }
    }

    @Test
    public void aQueryCountsAndListsItsMatchesAndStaysInTheHistoryUntilCleared() {
        List<Map<String, String>> searches = AppDriver.server().searches;
        settings.edit().putString("S_TOS_VER_ACC", "2.0.0").putBoolean("S_BROWSE_G", true).commit();
        app.start(Main.class);
        app.menu("Search");
        app.enter(); // an empty query is not searched for
        assertFalse(app.top() instanceof SearchActivity);
        app.type(null, "pop");
        waitFor("Sunny Pop Loop");
        assertEquals("[pop, Sunny Pop Loop, pop]", app.texts().toString()); // the server's suggestions
        app.enter();
        assertEquals("[\"pop\", Wallpapers, 0, Ringtones, 1, Notification sounds, 0]", app.texts().toString());
        assertEquals("pop=1", history());
        app.tap("Wallpapers"); // none found: the row opens nothing
        assertTrue(app.top() instanceof SearchActivity);
        app.tap("Ringtones");
        assertEquals("pop", searches.get(searches.size() - 1).get("q"));
        assertTrue(app.texts().contains("Sunny Pop Loop"));
        assertFalse(app.texts().contains("Old School Beat"));

        app.back();
        app.menu("Search");
        waitFor("pop");
        app.tap("pop"); // the history, offered in the empty search field
        assertTrue(app.top() instanceof SearchActivity);
        assertEquals("pop=2", history());
        app.back();
        app.menu("Settings");
        app.tap("Clear search history");
        app.tap("Clear");
        assertEquals("", history());
    }
}
