package net.solbeno.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.facebook.scribe.thrift.LogEntry;
import com.facebook.scribe.thrift.ResultCode;
import com.facebook.scribe.thrift.scribe;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONObject;
import net.solbeno.android.AppDriver;
import net.solbeno.android.Main;
import net.solbeno.android.ServiceRegistry;
import net.solbeno.log.ClickInfo;
import net.solbeno.log.Counter;
import net.solbeno.log.Event;
import net.solbeno.log.EventType;
import net.solbeno.log.Item;
import net.solbeno.log.JsonLogger;
import net.solbeno.log.Layout;
import net.solbeno.log.Level;
import net.solbeno.log.Logger;
import net.solbeno.log.Payload;
import net.solbeno.log.ScribeLogHandler;
import net.solbeno.log.SearchParams;
import net.solbeno.standin.ContentServer;
import net.solbeno.standin.ScribeServer;
import net.solbeno.thrift.Platform;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** AndroidLogger through QueueLogHandler to logsink, ImpatientLogHandler, JsonLogger to Scribe, StubLogger. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    AppDriver app = new AppDriver();
    ContentServer server = AppDriver.server();
    Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void clearStandinSettings() {
        System.clearProperty("standin.logqueue");
        System.clearProperty("standin.status");
    }

    @Test
    public void eventsAndCountersAreQueuedUntilTheStartupQueueSizeThenPostedAsOnePayloadList() {
        System.setProperty("standin.logqueue", "3");
        app.start(Main.class);
        app.tap("Accept");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        assertEquals(3, settings.getInt("S_LOG_Q_SIZE", -1));
        // the X-Client header of the startup call decodes back to the logger's client
        Logger logger = ServiceRegistry.getLogger(ctx);
        assertEquals(logger.getClient(), server.client);

        // Payloads already recorded, so that only those posted by this test's steps are examined.
        int sent = server.logPayloads.size();
        Item item = new Item().setCtype((byte) 4).setId("7");
        logger.clickEvent(item, (short) 2, Layout.SIMPLE_LIST, (byte) 1, null);
        logger.count("ringtone_play");
        // settle() lets the queued work run before the queue table is counted; two messages are
        // below the size of 3, so both stay in the table and nothing is posted.
        app.settle();
        assertEquals(2, queued());
        assertEquals(sent, server.logPayloads.size());

        // This third message reaches the queue size of 3, so the whole queue is posted as one list
        // and emptied; got then holds the click, the counter and this download, in the order they
        // were logged.
        logger.downloadEvent(item, new SearchParams().setQuery("pop"));
        app.settle();
        assertEquals(0, queued());
        List<Payload> got = server.logPayloads.subList(sent, server.logPayloads.size());
        assertEquals(3, got.size());
        Event click = (Event) got.get(0).getFieldValue(Payload._Fields.EVENT);
        assertEquals(settings.getString("ZID", null), click.getZid());
        assertEquals("7", click.getItem().getId());
        assertEquals("ringtone_play", ((Counter) got.get(1).getFieldValue(Payload._Fields.COUNTER)).getFieldValue(Counter._Fields.NAME));
        assertEquals("pop", ((Event) got.get(2).getFieldValue(Payload._Fields.EVENT)).getParams().getFieldValue(SearchParams._Fields.QUERY));
    }

    @Test
    public void aBatchTheServerRefusesStaysQueuedAndGoesWithTheNextBatch() {
        // With a queue size of 2, the second click fills the queue and sets off a post.
        System.setProperty("standin.logqueue", "2");
        app.start(Main.class);
        app.tap("Accept");
        app.tap("Ringtones");
        app.tap("#quick_tip_close");
        int sent = server.logPayloads.size();
        System.setProperty("standin.status", "503"); // the server is down
        // While the server answers 503, the post of the two clicks is refused, and both stay in
        // the queue table, as the count of 2 shows.
        app.tap("Old School Beat");
        app.back();
        app.tap("Sunny Pop Loop");
        app.back();
        assertEquals(2, queued());
        System.clearProperty("standin.status");
        // After the status is cleared, this third click is posted together with the two refused
        // ones, oldest first, which gives the three titles asserted below.
        app.tap("Old School Beat");
        assertEquals(0, queued());
        List<String> clicked = new java.util.ArrayList<>();
        for (Payload p : server.logPayloads.subList(sent, server.logPayloads.size())) {
            clicked.add(((Event) p.getFieldValue(Payload._Fields.EVENT)).getItem().getTitle());
        }
        assertEquals(List.of("Old School Beat", "Sunny Pop Loop", "Old School Beat"), clicked);
    }

    @Test
    public void aWallpaperClickIsLoggedWithTheSubtypeOfItsDownload() {
        // A queue size of 1 posts each message as soon as it is logged.
        System.setProperty("standin.logqueue", "1");
        app.start(Main.class);
        app.tap("Accept");
        app.tap("Wallpapers");
        app.back(); // the list's quick tip
        int sent = server.logPayloads.size();
        app.tap("Blue Swirl");
        app.tap("action_button");
        app.settle();
        // The loop keeps the last click and the last download among the new payloads; a payload
        // without an event gives null and is skipped.
        Event click = null, download = null;
        for (Payload p : server.logPayloads.subList(sent, server.logPayloads.size())) {
            Event e = (Event) p.getFieldValue(Payload._Fields.EVENT);
            if (e != null && e.getType() == EventType.CLICK.getValue()) click = e;
            if (e != null && e.getType() == EventType.DOWNLOAD.getValue()) download = e;
        }
        assertEquals("Blue Swirl", click.getItem().getTitle());
        assertEquals(download.getItem().getSubtype(), click.getItem().getSubtype());
    }

    @Test
    @Config(qualifiers = "es")
    public void onADeviceInSpanishTheServersDateLeavesTheLogsClockAlone() {
        System.setProperty("standin.logqueue", "1");
        app.start(Main.class);
        app.tap("Accept");
        app.tap("Ringtones");
        app.back(); // the list's quick tip
        int sent = server.logPayloads.size();
        app.tap("Sunny Pop Loop");
        Event click = (Event) server.logPayloads.get(sent).getFieldValue(Payload._Fields.EVENT);
        // The click's timestamp must lie within 60000 ms, one minute, of the test's own clock, on
        // either side.
        assertTrue(Math.abs(click.getTimestamp() - System.currentTimeMillis()) < 60000);
    }

    /**
     * Opens the app's queue database directly and counts the rows of its payloadLogQueue table.
     * Flag 0 is OPEN_READWRITE without OPEN_CREATE, so the file must already exist, which holds
     * only after the app has started. The finally block closes the connection even when the count
     * fails.
     */
    private long queued() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("payloadLogQueue.db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, "payloadLogQueue");
        } finally {
            db.close();
        }
    }

    @Test
    public void theImpatientHandlerPostsOneEntryAtOnceAndRefusesPayloads() {
        ImpatientLogHandler handler = new ImpatientLogHandler(ctx);
        int sent = server.logEntries.size();
        // Tells the handler about a single counter, turned into a LogEntry by LogUtils.toLogEntry;
        // after settle() the server must hold exactly one more entry, the one with the name
        // "shared".
        handler.handleMessage(LogUtils.toLogEntry(new Counter().setName("shared").setAmount((short) 2)));
        app.settle();
        assertEquals(sent + 1, server.logEntries.size());
        assertEquals("shared", ((Counter) server.logEntries.get(sent)).getFieldValue(Counter._Fields.NAME));
        try {
            // A Payload must be refused with UnsupportedOperationException; fail() is reached only
            // if nothing is thrown.
            handler.handleMessage(new Payload());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void jsonMessagesReachTheScribeServerAndATryLaterIsRetried() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from scribeServer.port.
        ScribeServer scribeServer = ScribeServer.start(InetAddress.getLoopbackAddress(), 0);
        scribeServer.tryLater = 1;
        TTransport transport = new TFramedTransport(new TSocket(InetAddress.getLoopbackAddress().getHostAddress(), scribeServer.port));
        // the first answer waits until both entries are queued, as a slow network would
        CountDownLatch queued = new CountDownLatch(1);
        // The overridden Log blocks each send until the latch is counted down. After the countDown
        // below, the latch stays at zero, so later sends, such as the retry, go straight through.
        scribe.Client client = new scribe.Client(new TBinaryProtocol(transport)) {
            @Override
            public ResultCode Log(List<LogEntry> messages) throws TException {
                try {
                    queued.await();
                } catch (InterruptedException e) {
                    throw new TException(e);
                }
                return super.Log(messages);
            }
        };
        ScribeLogHandler handler = new ScribeLogHandler(client, transport, 10);
        JsonLogger logger = new JsonLogger(handler, Platform.ANDROID);
        // Only two entries are expected below, so this debug message is held back as being below
        // INFO and never sent.
        logger.debug("below INFO");
        logger.info("%d ringtones", 4);
        logger.count("plays");
        // Both the info entry and the count are queued by now, so releasing the latch lets the
        // first send go out.
        queued.countDown();
        // Polls up to 200 times 25 ms, about 5 seconds, for both entries; on a miss the test goes
        // on, so the asserts below report it instead of the test hanging.
        for (int i = 0; i < 200 && scribeServer.received.size() < 2; i++) {
            Thread.sleep(25);
        }
        scribeServer.stop();
        // the info entry got TRY_LATER and went back behind the count
        assertEquals(2, scribeServer.received.size());
        // The counter arrives under the category "count", and the info entry comes after it.
        assertEquals("count", scribeServer.received.get(0).getFieldValue(LogEntry._Fields.CATEGORY));
        // The info entry's message is JSON text, carrying the formatted text, the level, the
        // platform, a node and a timestamp.
        JSONObject info = JSONObject.fromObject(scribeServer.received.get(1).getFieldValue(LogEntry._Fields.MESSAGE));
        assertEquals("4 ringtones", info.getString("message"));
        assertEquals("info", info.getString("level"));
        assertEquals("android", info.getString("platform"));
        assertTrue(info.has("node") && info.has("timestamp"));
        handler.close(); // its thread ends and closes the connection
        // The same 5-second poll, this time waiting for the handler's thread to close the
        // transport.
        for (int i = 0; i < 200 && transport.isOpen(); i++) {
            Thread.sleep(25);
        }
        assertFalse(transport.isOpen());
    }

    @Test
    public void theStubLoggerOnlyWritesAFewCallsToTheLog() {
        StubLogger logger = StubLogger.getInstance();
        // getInstance() must return the same object on every call.
        assertSame(logger, StubLogger.getInstance());
        assertFalse(logger.wouldLog(Level.COUNT));
        logger.clickEvent(new Item().setId("7"), (short) 3, Layout.SIMPLE_LIST, (byte) 2, null);
        logger.debug("%d items", 4);
        logger.count("ignored");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SOLBENO");
        // Only the click and the debug call write under the tag SOLBENO; count() writes nothing,
        // which gives two lines.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("CLICKEVENT1: pos:3, columns:2, Item("));
        // The debug line keeps the format string as given; the argument 4 is not applied to it.
        assertEquals("DEBUG: %d items", logs.get(1).msg);
        try {
            // downloadEvent with a ClickInfo is refused with UnsupportedOperationException, unlike
            // the calls above.
            logger.downloadEvent(new Item(), null, new ClickInfo());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
