package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Interstitials: InterstitialAdLoader from "admob,mopub" through the ad stand-ins to a ready ad and its display. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @After
    public void clearStandinSettings() {
        System.clearProperty("standin.interstitial");
        System.clearProperty("standin.adfill");
    }

    @Test
    public void homeLoadsTheFirstProviderThatFillsAndShowsItsAdOnTheNextVisit() {
        AppDriver.server();
        System.setProperty("standin.interstitial", "admob,mopub");
        System.setProperty("standin.adfill", "mopub");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings.edit().putString("S_TOS_VER_ACC", "2.0.0").commit();
        AppDriver app = new AppDriver();
        app.start(Main.class);
        assertEquals(3600, settings.getInt("S_AD_INT_R_INTERVAL", 0));

        // each visit of the home tab resumes it: the first loads (AdMob has no fill, MoPub has), the next shows it
        app.tap("Downloads");
        app.tap("Home");
        assertEquals(0, settings.getLong("S_AD_INT_TIMESTAMP", 0));
        app.tap("Downloads");
        app.tap("Home");
        assertEquals("[MoPub interstitial (stand-in placeholder), Close]", app.texts().toString());
        long shown = settings.getLong("S_AD_INT_TIMESTAMP", 0);
        assertTrue(shown * 1000 > System.currentTimeMillis() - 60000);

        // once the refresh time (an hour) has passed, the loader starts over: one visit loads, the next shows
        settings.edit().putLong("S_AD_INT_TIMESTAMP", shown - 3601).commit();
        app.back();
        app.tap("Downloads");
        app.tap("Home");
        app.tap("Downloads");
        app.tap("Home");
        assertEquals("[MoPub interstitial (stand-in placeholder), Close]", app.texts().toString());
        assertTrue(settings.getLong("S_AD_INT_TIMESTAMP", 0) >= shown);
    }
}
