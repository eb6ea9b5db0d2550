package net.solbeno.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;

import net.solbeno.android.object.SolbenoDB;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.StringHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start-up tasks the startup answer asks for, the DB upgrade, the encrypted backup on exit and its restore. */
@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {
    AppDriver app = new AppDriver();
    Context context = RuntimeEnvironment.getApplication();
    ContentResolver resolver = context.getContentResolver();

    @After
    public void clearStandinSettings() {
        System.clearProperty("standin.tasks");
        System.clearProperty("standin.status.dbupgrade");
    }

    @Test
    public void startupTasksRunAndTheDatabaseIsBackedUpOnExitAndRestoredWhenMissing() throws Exception {
        AppDriver.server();
        System.setProperty("standin.tasks", "run_db_cleanup,run_media_scan,run_cache_clean_up");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("S_TOS_VER_ACC", "2.0.0").commit();
        // an older install: a downloaded ringtone with its file, a wallpaper whose file is gone,
        // a favourite the server no longer has, a leftover cache folder
        row(ItemContentProvider.DOWNLOAD_URI, 4, 101, "Sunny Pop Loop");
        row(ItemContentProvider.DOWNLOAD_URI, 1, 202, "Sleepy Cat");
        row(ItemContentProvider.FAVORITE_URI, 4, 999, "Gone");
        File ringtone = new File(StringHelper.getFileName(4, "Sunny Pop Loop", 1));
        ringtone.getParentFile().mkdirs();
        Files.write(ringtone.toPath(), new byte[] { 1, 2, 3 });
        File cached = new File(Environment.getExternalStorageDirectory(), "solbeno/cache/old");
        cached.mkdirs();

        app.start(Main.class);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("S_DB_UPGR", false));
        // the upgrade took the ringtone's data from dbupgrade and dropped the unknown favourite; the cleanup the wallpaper
        String[] ringtone101 = downloads(); // its download count is the server's, which other tests' downloads raise
        assertEquals("101", ringtone101[0]);
        assertTrue(Integer.parseInt(ringtone101[1]) >= 1520);
        assertEquals("true", ringtone101[2]);
        assertEquals(0, count(ItemContentProvider.FAVORITE_URI));
        // the media scan put the ringtone into the media store, the cache clean-up removed the folder
        Cursor media = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data", "is_ringtone" }, null, null, null);
        assertTrue(media.moveToFirst());
        assertEquals(ringtone.getPath() + " 1", media.getString(0) + " " + media.getInt(1));
        media.close();
        assertFalse(cached.exists());
        // no task threw (the runner logs what a task throws and goes on)
        assertTrue(ShadowLog.getLogsForTag("APPLOG").stream().noneMatch(l -> l.type == Log.ERROR));

        app.back();
        app.tap("Yes");
        File backup = new File(Environment.getExternalStorageDirectory(), "solbeno/backup");
        assertFalse(new String(Files.readAllBytes(backup.toPath()), "ISO-8859-1").startsWith("SQLite format 3"));

        // a start with no database restores it from the backup
        SolbenoDB.openReadable(context).close();
        assertTrue(context.getDatabasePath("solbeno").delete());
        app.start(Main.class);
        assertArrayEquals(ringtone101, downloads());
        assertFalse(backup.exists());
    }

    @Test
    public void anUpgradeTheServerDoesNotAnswerIsDoneAtTheNextStart() {
        AppDriver.server();
        row(ItemContentProvider.FAVORITE_URI, 4, 101, "Sunny Pop Loop"); // an older install's favourite, without its user
        System.setProperty("standin.status.dbupgrade", "503");
        app.start(Main.class);
        app.tap("Accept");
        assertTrue(ShadowLog.getLogsForTag("APPLOG").stream().noneMatch(l -> l.type == Log.ERROR));
        System.clearProperty("standin.status.dbupgrade");
        app.start(Main.class);
        Cursor c = resolver.query(ItemContentProvider.FAVORITE_URI, new String[] { "user" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("alice", c.getString(0));
        c.close();
    }

    private void row(android.net.Uri uri, int ctype, int itemId, String title) {
        ContentValues v = new ContentValues();
        v.put("ctype", ctype);
        v.put("item_id", itemId);
        v.put("title", title);
        resolver.insert(uri, v);
    }

    private int count(android.net.Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** the only download: item id, downloads, and whether its preview url is the server's */
    private String[] downloads() {
        Cursor c = resolver.query(ItemContentProvider.DOWNLOAD_URI, new String[] { "item_id", "downloads", "preview_url" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String[] r = { c.getString(0), c.getString(1), "" + c.getString(2).startsWith(Main.getApiUrl() + "dl?item=") };
        c.close();
        return r;
    }
}
