package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in from Main's menu against the server's users, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    AppDriver app = new AppDriver();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void start() {
        // Starts the server, then Main, and accepts the terms before each test.
        AppDriver.server();
        app.start(Main.class);
        app.tap("Accept");
    }

    @Test
    public void aKnownUserLogsInAndOut() {
        // empty fields and a wrong password get the code's message, and the screen stays
        app.menu("Log in");
        app.tap("Log in");
        // Empty fields get the same message as a wrong password.
        assertEquals("Username/password incorrect", app.toast());
        app.type(null, "demo");
        app.type(null, "wrong");
        app.tap("Log in");
        assertEquals("Username/password incorrect", app.toast());
        // The screen stays on LoginActivity after a failed attempt.
        assertEquals(LoginActivity.class, app.top().getClass());
        app.tap("Cancel");

        FavoritesTest.logIn(app, "demo", "demo123");
        assertEquals("You are now logged in", app.toast());
        // The stored name and id come from the server's user record, not from what was typed.
        assertEquals("Demo User", settings.getString("S_LI_UN", null));
        assertEquals("7", settings.getString("S_LI_UI", null));
        assertTrue(app.menuTitles().toString(), app.menuTitles().contains("Log out"));

        app.menu("Log out");
        // Logging out removes the name key rather than blanking it.
        assertFalse(settings.contains("S_LI_UN"));
        assertTrue(app.menuTitles().contains("Log in"));
    }

    @Test
    public void aUserNotRememberedIsLoggedOutWhenTheAppQuits() {
        FavoritesTest.logIn(app, "alice", "alice123");
        // Back asks before quitting, and Yes ends the app.
        app.back();
        app.tap("Yes");
        app.start(Main.class);
        // Without the automatic login box ticked, the restart finds no user.
        assertTrue(app.menuTitles().toString(), app.menuTitles().contains("Log in"));
        app.tap("Favorites");
        // Synchronize is hidden while no user is logged in.
        assertFalse(app.menuTitles().contains("Synchronize"));

        app.menu("Log in");
        app.type(null, "alice");
        app.type(null, "alice123");
        // Ticking this box keeps the login across the quit that follows.
        app.tap("Log in automatically");
        app.tap("Log in");
        app.back();
        app.tap("Yes");
        app.start(Main.class);
        // The stored name survives the quit and restart.
        assertEquals("Alice", settings.getString("S_LI_UN", null));
        assertTrue(app.menuTitles().contains("Log out"));
    }
}
