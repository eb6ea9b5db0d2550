package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J19: a failed startup, the connection-lost panel and its retry, ConnectionActivity, the network indicator. */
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
    public void aFailedStartupShowsConnectionLostAndRetryShowsTheCounts() {
        System.setProperty("standin.status", "503");
        app.start(Main.class);
        assertTrue(app.top() instanceof ConnectionActivity);
        assertEquals("[Connecting…]", app.texts().toString());
        app.top().sendBroadcast(new Intent("net.solbeno.android.ACTION_ONLINE"));
        app.settle();
        assertTrue(app.top() instanceof Main);
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Could not connect to Solbeno",
                "Connection lost", "Retry")));

        System.clearProperty("standin.status");
        app.tap("Retry");
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Wallpapers", "5", "Ringtones", "4")));
        assertTrue(app.find("Connection lost") == null);
    }

    @Test
    public void homeShowsItsIndicatorWhileTheNetworkIsDown() {
        app.start(Main.class);
        View status = ((Main) app.top()).getCurrentActivity().findViewById(R.id.connection_status);
        assertEquals(View.GONE, status.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, status.getVisibility());
        network(true);
        assertEquals(View.GONE, status.getVisibility());
        assertTrue(AppDriver.crashes.toString(), AppDriver.crashes.isEmpty());
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle();
    }
}
