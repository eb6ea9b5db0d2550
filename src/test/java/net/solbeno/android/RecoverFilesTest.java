/*
 * Puts two catalogue media files and one unknown file into the ringtone and wallpaper folders,
 * then runs the recovery screen three times. With a 503 answer, and again with a 200 page that is
 * no server answer, all three files stay where they are. With normal answers, each known file is
 * renamed to its title and download row id, and a download row is stored with the server's item
 * id, content type, title and uploader. The unknown file gets an .ign suffix, and the renamed
 * ringtone appears in the media store.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import net.solbeno.android.net.C;
import net.solbeno.android.providers.ItemContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Files left in the content folders are put back into the downloads with the server's metadata. */
@RunWith(RobolectricTestRunner.class)
public class RecoverFilesTest {
    AppDriver app = new AppDriver();

    /**
     * Runs after each test, so a status left set here cannot change the answers other tests get.
     */
    @After
    public void serverUp() {
        System.clearProperty("standin.status");
    }

    @Test
    public void filesOnTheSdCardBecomeDownloadsAgainUnlessTheServerIsDown() throws Exception {
        AppDriver.server();
        // Content type 4 is the ringtone folder and 1 the wallpaper folder, matching the ctype
        // column of the rows read below.
        File rt = new File(C.CONTENT_TYPES.get(4).get(C.CTYPEKEYS.PATH));
        File wp = new File(C.CONTENT_TYPES.get(1).get(C.CTYPEKEYS.PATH));
        rt.mkdirs();
        wp.mkdirs();
        Files.copy(new File("stubs/catalogue/media/rt_101.mp3").toPath(), new File(rt, "old.mp3").toPath());
        Files.copy(new File("stubs/catalogue/media/wp_202.jpg").toPath(), new File(wp, "cat.jpg").toPath());
        // Three bytes that match no catalogue file, so recovery cannot identify this one.
        Files.write(new File(rt, "mine.mp3").toPath(), new byte[] {1, 2, 3});
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        // the server down: nothing is recovered, and no file is marked to be ignored
        System.setProperty("standin.status", "503");
        app.start(RecoverFilesActivity.class);
        // The count of 3 includes the unknown file.
        assertEquals("[Recover downloads, 3 downloaded files found on the SD card, Recover files]", app.texts().toString());
        app.tap("Recover files");
        assertEquals("[Recovery complete, Finish]", app.texts().toString());
        // Counts files in both folders; all three are still there after the failed recovery.
        assertEquals(3, rt.list().length + wp.list().length);
        app.tap("Finish");
        // Finish closes the only activity, leaving the driver's stack empty.
        assertTrue(app.stack.isEmpty());
        // a page that is no answer of the server (a portal's, say): no file is marked to be ignored either
        System.setProperty("standin.status", "200");
        app.start(RecoverFilesActivity.class);
        app.tap("Recover files");
        app.tap("Finish");
        assertEquals(3, rt.list().length + wp.list().length);

        System.clearProperty("standin.status");
        app.start(RecoverFilesActivity.class);
        app.tap("Recover files");
        assertEquals("[Recovery complete, Finish]", app.texts().toString());
        // Sorted by item_id, so row 101 (the ringtone) is read before row 202 (the wallpaper).
        Cursor c = cr.query(ItemContentProvider.DOWNLOAD_URI, new String[] {"_id", "item_id", "ctype", "title", "user"},
                null, null, "item_id");
        assertEquals(2, c.getCount());
        c.moveToNext();
        assertEquals("101 4 Sunny Pop Loop alice", c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) + " " + c.getString(4));
        // The new name is title, underscore, row _id, then the old extension; a row id of 5 gives
        // "Sunny Pop Loop_5.mp3".
        File ringtone = new File(rt, "Sunny Pop Loop_" + c.getInt(0) + ".mp3");
        c.moveToNext();
        assertEquals("202 1 Sleepy Cat", c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3));
        assertTrue(new File(wp, "Sleepy Cat_" + c.getInt(0) + ".jpg").isFile());
        assertTrue(ringtone.isFile());
        // The old name is gone, so the file was moved rather than copied.
        assertFalse(new File(rt, "old.mp3").exists());
        // the unknown file stays, marked to be ignored from now on
        assertTrue(new File(rt, "mine.mp3.ign").isFile());
        // Exactly one media store row must have the renamed ringtone's full path as its _data.
        Cursor media = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, "_data=?",
                new String[] {ringtone.getAbsolutePath()}, null);
        assertEquals(1, media.getCount());
    }
}
