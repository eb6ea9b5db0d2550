package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.Map;

import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.standin.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback reaches the server; a message of 15 characters or less is not sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    AppDriver app = new AppDriver();

    @Test
    public void theMessageReachesTheServerAndAShortOneIsNotSent() {
        ContentServer server = AppDriver.server();
        // Sets a known ZID so it can be matched in the server record.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ZID", "zfeedback").commit();
        ContentValues row = new ContentValues();
        row.put("item_id", 101);
        row.put("ctype", 4);
        row.put("title", "Sunny Pop Loop");
        // Inserts the only download row, which the server reports as "4-1; " in the downloads
        // field.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ItemContentProvider.DOWNLOAD_URI, row);
        // Records the server's feedback count so the assertions look only at new entries.
        int sent = server.feedback.size();

        app.start(FeedbackActivity.class);
        app.type(null, "Nice app!");
        app.tap("Send");
        // The screen closes even when the message is not sent.
        assertTrue(app.stack.isEmpty());
        assertEquals(sent, server.feedback.size());

        app.start(FeedbackActivity.class);
        app.type(null, "The ringtones are great, thanks");
        ((EditText) app.top().findViewById(R.id.feedback_email)).setText("me@example.org");
        app.tap("Send");
        assertTrue(app.stack.isEmpty());
        // Index sent is the first record added after the baseline, which is this message.
        Map<String, String> f = server.feedback.get(sent);
        assertEquals("The ringtones are great, thanks", f.get("message"));
        assertEquals("me@example.org", f.get("email"));
        assertEquals("zfeedback", f.get("zid"));
        assertEquals("4-1; ", f.get("downloads"));
    }
}
