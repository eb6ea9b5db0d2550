package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A start without network, ConnectionActivity until the network is back, the network indicator. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    AppDriver app = new AppDriver();

    @Before
    public void termsAccepted() {
        AppDriver.server();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("S_TOS_VER_ACC", "2.0.0").commit();
    }

    @After
    public void serverUp() {
        System.clearProperty("standin.status");
    }

    @Test
    public void aStartWithoutNetworkShowsConnectingUntilTheNetworkComesBack() {
        app.network(false);
        // Status 503 makes Main's request fail once the network is back, so its error dialog can
        // be checked.
        System.setProperty("standin.status", "503");
        app.start(Main.class);
        assertTrue(app.top() instanceof ConnectionActivity);
        assertEquals("[Connecting…]", app.texts().toString());
        app.network(true);
        // Network coming back ends ConnectionActivity and returns to Main.
        assertTrue(app.top() instanceof Main);
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Could not connect to Solbeno",
                "Please try again", "Cancel")));
    }

    @Test
    public void homeShowsItsIndicatorWhileTheNetworkIsDown() {
        app.start(Main.class);
        // The indicator is found in Main's current activity, not in Main's own views.
        View status = ((Main) app.top()).getCurrentActivity().findViewById(R.id.connection_status);
        assertEquals(View.GONE, status.getVisibility());
        app.network(false);
        assertEquals(View.VISIBLE, status.getVisibility());
        app.network(true);
        assertEquals(View.GONE, status.getVisibility());
        // No crash was recorded by the driver while the network went down and up.
        assertTrue(AppDriver.crashes.toString(), AppDriver.crashes.isEmpty());
    }
}
