package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the terms dialog, the startup call and its answers, the tabs, quit and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    AppDriver app = new AppDriver();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void server() {
        AppDriver.server();
    }

    /**
     * Clears the server-steering properties even when a test fails.
     */
    @After
    public void clearStandinSettings() {
        System.clearProperty("standin.upgrade");
        System.clearProperty("standin.disabled");
        System.clearProperty("standin.status");
    }

    @Test
    public void acceptingTheTermsConnectsAndShowsTheTabsWithTheServersCounts() {
        app.start(Main.class);
        assertTrue(app.texts().contains("Accept"));
        app.tap("Accept");
        // Accepting stores the terms version; the startup call then stores a ZID, the ad source
        // "none" and a positive log queue size.
        assertEquals("2.0.0", settings.getString("S_TOS_VER_ACC", ""));
        assertFalse(settings.getString("ZID", "").isEmpty());
        assertEquals("none", settings.getString("S_AD_SRC", null));
        assertTrue(settings.getInt("S_LOG_Q_SIZE", -1) > 0);
        // The tab counts come from the server's catalogue.
        assertEquals("[Solbeno, Wallpapers, 5, Ringtones, 4, Notification sounds, 2, Home, Downloads, Favorites, More]",
                app.texts().toString());

        // Back asks before quitting; No keeps the app.
        app.back();
        assertTrue(app.texts().toString(), app.texts().contains("Are you sure you want to exit?"));
        app.tap("No");
        assertNotNull(app.top());
        assertTrue(app.menuTitles().toString(), app.menuTitles().contains("Log in"));
        // The menu reads the stored name each time it is built, so setting it by hand turns Log in
        // into Log out.
        settings.edit().putString("S_LI_UN", "demo").commit();
        assertTrue(app.menuTitles().contains("Log out"));

        // the next start skips the terms
        app.start(Main.class);
        assertFalse(app.texts().contains("Accept"));
        assertTrue(app.texts().contains("Ringtones"));
    }

    @Test
    public void cancellingTheTermsEndsTheApp() {
        app.start(Main.class);
        app.tap("Cancel");
        // Cancelling the terms finishes Main and leaves no screen.
        assertTrue(app.stack.isEmpty());
    }

    @Test
    public void theServerCanAskForAnUpgradeOrBeDown() {
        // Storing the accepted version skips the dialog, so the start goes straight to the startup
        // call.
        settings.edit().putString("S_TOS_VER_ACC", "2.0.0").commit();
        System.setProperty("standin.upgrade", "required");
        app.start(Main.class);
        assertTrue(app.texts().toString(), app.texts().contains("Upgrade"));
        // A required upgrade offers no "Later".
        assertFalse(app.texts().contains("Later"));

        System.setProperty("standin.upgrade", "available");
        app.start(Main.class);
        assertTrue(app.texts().contains("Later"));

        System.clearProperty("standin.upgrade");
        System.setProperty("standin.disabled", "true");
        app.start(Main.class);
        // Maintenance mode shows a toast with this prefix, spelled as the app spells it.
        assertTrue(app.toast().startsWith("Server maintainance: "));
    }

    @Test
    public void withTheServerDownTheAppCannotConnectAndCancelEndsIt() {
        settings.edit().putString("S_TOS_VER_ACC", "2.0.0").commit();
        // The server answers with HTTP 503, so the startup call fails.
        System.setProperty("standin.status", "503");
        app.start(Main.class);
        // the failed start's broadcast opens ConnectionActivity over Main's "could not connect"
        assertTrue(app.top() instanceof ConnectionActivity);
        // Back closes ConnectionActivity and shows Main's message.
        app.back();
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Could not connect to Solbeno", "Cancel")));
        app.tap("Cancel");
        // Cancel ends the app entirely.
        assertTrue(app.stack.isEmpty());
    }
}
