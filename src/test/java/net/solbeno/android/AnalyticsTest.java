/*
 * Checks two kinds of usage reporting: the tracker session that Main opens and closes, and the
 * installed-apps inventory sent to the content server when Send usage data is switched on. The
 * tracker's account, dispatched and pending fields are read directly. The inventory is counted in
 * server.logPayloads, against a baseline taken before the switch is touched.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.solbeno.log.Event;
import net.solbeno.log.Payload;
import net.solbeno.standin.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AnalyticsTracker through the tracker stand-in; AppDataAggregation from the Settings switch through Main. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    AppDriver app = new AppDriver();
    ContentServer server = AppDriver.server();
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

    /**
     * Clears the property that the second test sets, so it does not carry over to later tests in
     * the same JVM.
     */
    @After
    public void clearStandinSettings() {
        System.clearProperty("standin.logqueue");
    }

    @Test
    public void theSessionStartsWithTheAppsAccountAndQuittingDispatchesTheTrackedEventsAndStopsIt() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        app.start(Main.class);
        assertEquals("UA-000000-0", tracker.account);
        // Accept the terms, press back on the main screen, then confirm quitting with Yes.
        app.tap("Accept");
        app.back();
        app.tap("Yes");
        // The assertion message prints the whole dispatched list if the event is missing.
        assertTrue(tracker.dispatched.toString(), tracker.dispatched.contains("event Button/QuitDialogYes/market/0"));
        assertTrue(tracker.dispatched.contains("event Quit/2.0.0/market/0"));
        // Nothing pending and a null account are what the test takes as the session having
        // stopped.
        assertTrue(tracker.pending.isEmpty());
        assertNull(tracker.account);
    }

    @Test
    public void installedAppsAreSentOnlyWhileAppDataSubmissionIsOn() {
        // Installed into the shadow package manager; the test expects exactly one inventory entry,
        // with an id built from its package name and versionCode 12.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionName = "1.2";
        game.versionCode = 12;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(game);
        System.setProperty("standin.logqueue", "1");
        settings.edit().putString("S_TOS_VER_ACC", "2.0.0").commit();
        app.start(Main.class);
        app.menu("Settings");
        // Baseline count, since payloads sent while the app started are already in the list.
        int sent = server.logPayloads.size();
        app.tap("Send usage data"); // off
        assertEquals(sent, server.logPayloads.size());
        app.tap("Send usage data"); // on
        app.tap("Send usage data");
        app.tap("Send usage data"); // on again within 3 s: not sent again
        // Of the off, on, off, on sequence, only the first switch-on sends, so exactly one payload
        // is added.
        assertEquals(sent + 1, server.logPayloads.size());
        // The inventory is the first payload after the baseline.
        Event inventory = (Event) server.logPayloads.get(sent).getFieldValue(Payload._Fields.EVENT);
        assertEquals(1, inventory.getShownSize());
        assertEquals("market:com.example.game:12", inventory.getShown().get(0).getId());
    }
}
