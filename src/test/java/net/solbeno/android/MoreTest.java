/*
 * Drives Main past the first screen into the More tab and checks every entry it lists. Four
 * entries must open their own activity class, and back returns to the list each time. The upload
 * entry shows a screen closed by Close. Tell a friend must send out a share intent with a fixed
 * subject and opening text, and back from the tab lands on Home.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each entry of the More tab opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    AppDriver app = new AppDriver();

    @Test
    public void eachEntryOpensItsScreen() {
        AppDriver.server();
        app.start(Main.class);
        app.tap("Accept");
        app.tap("More");
        // The tab's title comes first, then its six entries, then the four tab labels at the
        // bottom.
        assertEquals("[More, Settings, Help and FAQ, About, Upload your stuff, Follow us, Tell a friend, Home, Downloads, Favorites, More]",
                app.texts().toString());
        Object[][] screens = { { "Settings", SettingsActivity.class }, { "Help and FAQ", HelpFaqActivity.class },
                { "About", AboutActivity.class }, { "Follow us", FollowUsActivity.class } };
        for (Object[] screen : screens) {
            app.tap((String) screen[0]);
            assertEquals(screen[1], app.top().getClass());
            // Back pops the opened screen, so the next label is found on the More list again.
            app.back();
        }
        app.tap("Upload your stuff");
        assertEquals("[Upload your stuff, Close]", app.texts().toString());
        app.tap("Close");

        app.tap("Tell a friend");
        // The share is not the outgoing intent itself: the first intent recorded as leaving the
        // app carries it as its EXTRA_INTENT extra.
        Intent send = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Free ringtones and wallpapers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I get free ringtones"));

        // Back on the More tab goes Home
        app.back();
        // Home is recognised by its first text, the title "Solbeno".
        assertEquals("Solbeno", app.texts().get(0));
    }
}
