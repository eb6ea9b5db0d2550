package net.solbeno.android;

import net.solbeno.standin.ContentServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: the stand-in content server on port 80, then the app in Robolectric (Session). */
public class Start {
    public static void main(String[] args) throws Exception {
        ContentServer server = ContentServer.start(80);
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(result.getFailureCount());
    }
}
