/*
 * Two tests work through the Settings screen. The first flips the personal preferences (family
 * filter, language, auto-play, wallpaper changes) and checks their effects. That includes the Home
 * counts, the stored alarm and the locale after Main restarts. The second seeds search history, a
 * preferred activity, a cached thumbnail, a login and a changed preference. It then checks that
 * each clear, recover and reset entry undoes its own part. Both rely on the server started before
 * each test.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.solbeno.android.object.SDCache;
import net.solbeno.android.providers.SearchHistoryProvider;
import net.solbeno.android.util.FileHelper;
import net.solbeno.android.util.SearchHistoryDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** Each preference of the Settings screen does what the code sets out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AppDriver app = new AppDriver();
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Runs before each test, so both tests start with the server up.
     */
    @Before
    public void server() {
        AppDriver.server();
    }

    @Test
    public void personalRingtoneAndWallpaperPreferencesTakeEffect() throws Exception {
        // Starts with one download, content type 4 and item 103, the ringtone "Old School Beat"
        // opened later from Downloads.
        DownloadsTest.startWithDownloads(app, 4, 103);
        app.menu("Settings");
        app.tap("Family filter");
        // The default passed is true, so reading false shows the tap stored false.
        assertFalse(settings.getBoolean("S_FF", true));

        app.tap("Language");
        app.tap("Svenska");
        assertEquals("sv", settings.getString("S_LANG", null));
        // Only stored for now: the toast says the language applies after a restart.
        assertEquals("The new language is used when Solbeno starts again", app.toast());

        app.tap("Play automatically");
        assertFalse(settings.getBoolean("S_AUTO_PLAY", true));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        app.tap("Change wallpaper");
        app.tap("Every hour");
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 3600000 ms is 60 × 60 × 1000, one hour; the alarm's pending intent carries the wallpaper
        // update action.
        assertEquals(3600000, alarm.getIntervalMs());
        assertEquals("net.solbeno.android.ACTION_UPDATE_WP", shadowOf(alarm.operation).getSavedIntent().getAction());
        app.tap("Change wallpaper");
        app.tap("Never");
        // Choosing Never removes the alarm, so none is scheduled next.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Home counts again, without the family filter; a ringtone opens without playing
        app.back();
        assertEquals("[Solbeno, Wallpapers, 6, Ringtones, 4, Notification sounds, 3, Home, Downloads, Favorites, More]",
                app.texts().toString());
        app.tap("Downloads");
        app.tap("Ringtones");
        app.tap("Old School Beat");
        // The item screen's player has no mp while auto-play is off, so nothing was prepared to
        // play.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(app.top(), "player"), "mp"));

        // the language takes effect when the app starts again
        assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
        app.start(Main.class);
        assertEquals("sv", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals("[Solbeno, Bakgrundsbilder, 6, Ringsignaler, 4, Aviseringsljud, 3, Hem, Nedladdningar, Favoriter, Mer]",
                app.texts().toString());
        app.menu("Inställningar");
        // Passing the texts as the message shows the whole screen if the check fails.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Personligt", "Familjefilter", "Språk")));
        app.tap("Språk");
        // Sets English back, so the next start shows the English Home again.
        app.tap("English");
        app.start(Main.class);
        assertEquals("[Solbeno, Wallpapers, 6, Ringtones, 4, Notification sounds, 3, Home, Downloads, Favorites, More]",
                app.texts().toString());
    }

    @Test
    public void manageApplicationEntriesClearResetAndRecover() throws Exception {
        // Adds a wallpaper (type 1, item 201) to the ringtone, so reset has one file of each type
        // to delete.
        DownloadsTest.startWithDownloads(app, 4, 103, 1, 201);
        FavoritesTest.logIn(app, "bob", "bob123");
        // Set to false so the reset can be seen restoring it to true below.
        settings.edit().putBoolean("S_AUTO_PLAY", false).commit();
        ContentValues word = new ContentValues();
        word.put("word", "pop");
        word.put("occurrence", 1);
        word.put("timestamp", 1L);
        context.getContentResolver().insert(SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI, word);
        IntentFilter picker = new IntentFilter(RingtoneManager.ACTION_RINGTONE_PICKER);
        // Registers RingtonePicker as this package's preferred activity for the picker action,
        // giving Clear defaults one entry to remove.
        context.getPackageManager().addPreferredActivity(picker, 0, null,
                new ComponentName(context, RingtonePicker.class));
        // A 4×4 bitmap in the SD cache makes the cache size above zero before Clear cache.
        SDCache.put("http://api.service.example/thumb.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        app.menu("Settings");
        // Kept so preference summaries can be read after each dialog closes.
        PreferenceActivity screen = (PreferenceActivity) app.top();

        app.tap("Clear search history");
        app.tap("Clear");
        assertEquals(0, new SearchHistoryDatabaseHelper(context).rowsInSearchHistoryTable());

        List<ComponentName> defaults = new ArrayList<>();
        // Fills defaults with this package's preferred activities; the first list, for their
        // filters, is not read.
        context.getPackageManager().getPreferredActivities(new ArrayList<>(), defaults, context.getPackageName());
        assertEquals(1, defaults.size());
        app.tap("Clear defaults");
        app.tap("Clear");
        // Cleared first because the call appends to the list it is given.
        defaults.clear();
        context.getPackageManager().getPreferredActivities(new ArrayList<>(), defaults, context.getPackageName());
        assertEquals(0, defaults.size());

        assertTrue(FileHelper.getCacheUsed() > 0);
        app.tap("Clear cache");
        app.tap("Clear");
        assertEquals(0, FileHelper.getCacheUsed());
        // The summary is updated after clearing, showing 0 kB.
        assertEquals("Cache size: 0 kB", screen.findPreference("CLEAR_CACHE").getSummary());

        app.tap("Recover downloads");
        assertEquals(RecoverFilesActivity.class, app.top().getClass());
        app.back();

        app.tap("Reset application");
        app.tap("Reset");
        // Reset deletes both downloaded files, removes the S_LI_UN and S_LI_UI login entries and
        // brings S_AUTO_PLAY back to true.
        assertEquals("Storage used: 0 kB", screen.findPreference("RESET_APP").getSummary());
        assertFalse(DownloadsTest.file(4, "Old School Beat", 1).exists() || DownloadsTest.file(1, "Blue Swirl", 2).exists());
        assertFalse(settings.contains("S_LI_UN") || settings.contains("S_LI_UI"));
        assertTrue(settings.getBoolean("S_AUTO_PLAY", false));
        app.back();
        app.tap("Downloads");
        // After the reset, Downloads counts 0 for every content type.
        assertEquals("[Downloads, Wallpapers, 0, Ringtones, 0, Notification sounds, 0, Home, Downloads, Favorites, More]",
                app.texts().toString());
    }
}
