package net.solbeno.android.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Map;

import net.solbeno.android.AppDriver;
import net.solbeno.android.Main;
import net.solbeno.standin.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception goes through CrashReportExceptionHandler and ErrorReporter to crashreport. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    AppDriver app = new AppDriver();
    ContentServer server = AppDriver.server();

    @Test
    public void anUncaughtExceptionIsReportedWithVersionZidAndStackTraceThenHandedOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("S_TOS_VER_ACC", "2.0.0").putString("ZID", "zcrash").commit();
        app.start(Main.class);
        RuntimeException crash = new IllegalStateException("boom in a worker");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join();
        // the report is posted before the crash goes on to the handler that ends the process
        Map<String, String> report = null;
        synchronized (server) {
            for (Map<String, String> r : new ArrayList<>(server.crashReports)) {
                if ("zcrash".equals(r.get("zid")) && r.get("stacktrace").contains("boom in a worker")) {
                    report = r;
                }
            }
        }
        assertEquals("2.0.0", report.get("version"));
        assertEquals("crash", report.get("severity"));
        assertTrue(report.get("stacktrace").startsWith("java.lang.IllegalStateException: boom in a worker"));
        // the handler hands the crash on to the one it replaced (the host's)
        assertTrue(AppDriver.crashes.remove(crash));
    }
}
