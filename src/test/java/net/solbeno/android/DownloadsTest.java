/*
 * Robolectric tests of the Downloads tab: startWithDownloads accepts the terms, then downloads
 * items through DownloadService as a detail screen does, waiting after each. Files are found
 * through StringHelper's name for a type, title and download id. Downloads are numbered in the
 * order started, so the first download is id 1. The tests then check the tab's counts, each list's
 * sort orders, playing and setting a file, and deleting checked rows with their files. The paging
 * test adds catalogue copies with ids 9500 to 9563, which clearStandin removes after every test.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.service.DownloadService;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.android.util.StringHelper;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The Downloads tab counts what the app downloaded; its lists sort, play or open, set and delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The downloaded ringtone titles, used to pick them out of the screen's texts.
     */
    static final List<String> RINGTONES = Arrays.asList("Old School Beat", "Sunny Pop Loop", "Garage Riff");
    AppDriver app = new AppDriver();
    Context context = RuntimeEnvironment.getApplication();

    /** The app past its terms, with items downloaded as a detail screen's download button does it. */
    static void startWithDownloads(AppDriver app, int... ctypeAndId) throws Exception {
        app.start(Main.class);
        app.tap("Accept");
        // Each pair searches up to 100 items of its type and starts a download for the one whose
        // id matches; with no match nothing starts.
        for (int i = 0; i < ctypeAndId.length; i += 2) {
            JSONArray items = new JSONObject(EntityUtils.toString(new HttpGetRequest(Main.getApiUrl(),
                    "search?ctype=" + ctypeAndId[i] + "&limit=100", "", 1).execute().getEntity())).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getInt("id") == ctypeAndId[i + 1]) {
                    app.top().startService(new Intent(app.top(), DownloadService.class).putExtra("apiUrl", Main.getApiUrl())
                            .putExtra("item", new SolbenoItemMeta(ctypeAndId[i], items.getJSONObject(j))));
                }
            }
            // Settles after each pair, so downloads finish in order and get their ids in that
            // order.
            app.settle();
        }
    }

    List<String> ringtones() {
        return app.texts().stream().filter(RINGTONES::contains).collect(Collectors.toList());
    }

    /**
     * Builds the path StringHelper gives a download from its type, title and download id.
     */
    static File file(int ctype, String title, long downloadId) {
        return new File(StringHelper.getFileName(ctype, title, downloadId));
    }

    /** Ticks the check box in the row that shows title. */
    void check(String title) {
        View row = app.find(title);
        // Climbs to the view that is the list's direct child, which holds the row's check box.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // Clicks each check box among the row's direct children.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof CheckBox) {
                ((ViewGroup) row).getChildAt(i).performClick();
            }
        }
    }

    int rows() {
        // Counts adapter entries; in the wallpaper list an entry is a row of two.
        return ((AdapterView<?>) app.top().findViewById(R.id.list)).getCount();
    }

    @Before
    public void server() {
        AppDriver.server();
    }

    @After
    public void clearStandin() {
        synchronized (AppDriver.server()) {
            // Removes the copies the paging test added, ids 9500 to 9599.
            AppDriver.server().items.keySet().removeIf(id -> id >= 9500 && id < 9600);
        }
    }

    @Test
    public void downloadsAreCountedListedSortedPlayedAndSet() throws Exception {
        // Three ringtones and one wallpaper, so the tab counts 1 wallpaper and 3 ringtones.
        startWithDownloads(app, 4, 103, 4, 101, 4, 102, 1, 201);
        app.tap("Downloads");
        assertEquals("[Downloads, Wallpapers, 1, Ringtones, 3, Notification sounds, 0, Home, Downloads, Favorites, More]",
                app.texts().toString());

        app.tap("Ringtones");
        assertTrue(app.texts().containsAll(Arrays.asList("Downloaded ringtones", "Last added", "Hip Hop", "hiphop, beat, drums")));
        // The default order, Last added, lists the newest download first.
        assertEquals("[Garage Riff, Sunny Pop Loop, Old School Beat]", ringtones().toString());
        for (String[] order : new String[][] { { "First added", "[Old School Beat, Sunny Pop Loop, Garage Riff]" },
                { "A to Z", "[Garage Riff, Old School Beat, Sunny Pop Loop]" },
                { "Z to A", "[Sunny Pop Loop, Old School Beat, Garage Riff]" } }) {
            app.menu("Sort");
            app.tap(order[0]);
            assertTrue(app.texts().contains(order[0]));
            assertEquals(order[1], ringtones().toString());
        }

        // the item opens and plays its downloaded file; Set as ringtone sets that file
        app.tap("Old School Beat");
        // Old School Beat (item 103) was the first download, so its file has download id 1.
        File file = file(4, "Old School Beat", 1);
        assertTrue(file.isFile());
        // Reads the private player field of the detail screen and that object's mp field to reach
        // the MediaPlayer in use.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(app.top(), "player"), "mp");
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        app.tap("#action_button");
        app.tap("Ringtone");
        assertEquals("Old School Beat set as ringtone", app.toast());
        // The ringtone setting holds a media store uri, whose row keeps the downloaded file's path
        // in _data.
        Uri ringtone = Uri.parse(Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE));
        try (Cursor c = context.getContentResolver().query(ringtone, new String[] { "_data" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getPath(), c.getString(0));
        }

        // a wallpaper opens in its detail screen
        app.back();
        app.back();
        app.tap("Wallpapers");
        assertTrue(app.texts().containsAll(Arrays.asList("Downloaded wallpapers", "Blue Swirl")));
        app.tap("Blue Swirl");
        assertEquals(WallpaperItemDetail.class, app.top().getClass());
        assertTrue(app.texts().contains("Blue Swirl"));
    }

    @Test
    public void checkedItemsAreDeletedWithTheirFiles() throws Exception {
        startWithDownloads(app, 4, 103, 4, 101, 4, 102);
        app.tap("Downloads");
        app.tap("Ringtones");
        // Delete selected is offered only once a row is checked.
        assertFalse(app.menuTitles().contains("Delete selected"));

        // one checked row goes at once: its file, its row, its count
        check("Sunny Pop Loop");
        app.menu("Delete selected");
        // Sunny Pop Loop was download 2, and only its file goes.
        assertFalse(file(4, "Sunny Pop Loop", 2).exists());
        assertTrue(file(4, "Old School Beat", 1).exists());
        assertEquals("[Garage Riff, Old School Beat]", ringtones().toString());

        // all checked: the app asks first
        app.menu("Check all");
        app.menu("Delete selected");
        assertTrue(app.texts().contains("Delete all selected items?"));
        app.tap("No");
        assertEquals("[Garage Riff, Old School Beat]", ringtones().toString());
        app.menu("Delete selected");
        app.tap("Yes");
        assertTrue(app.texts().contains("No items"));
        assertFalse(file(4, "Old School Beat", 1).exists());
        app.back();
        assertEquals("[Downloads, Wallpapers, 0, Ringtones, 0, Notification sounds, 0, Home, Downloads, Favorites, More]",
                app.texts().toString());
    }

    @Test
    public void aRowDeletedFromAListOfMoreThanAPageLeavesTheRestToScrollTo() throws Exception {
        // 64 pairs of type and id, 128 ints in all.
        int[] downloads = new int[128];
        synchronized (AppDriver.server()) {
            for (int i = 0; i < 64; i++) { // 32 ringtones and 32 wallpapers
                // The first 32 are ringtone copies of 101 as type 4, the other 32 wallpaper copies
                // of 201 as type 1.
                downloads[2 * i] = i < 32 ? 4 : 1;
                downloads[2 * i + 1] = 9500 + i;
                AppDriver.server().items.put(9500 + i, new JSONObject(AppDriver.server().items.get(i < 32 ? 101 : 201)
                        .toString()).put("id", 9500 + i).put("title", "Extra " + (9500 + i)));
            }
        }
        startWithDownloads(app, downloads);
        app.tap("Downloads");
        app.tap("Ringtones");
        // Extra 9531 is the last added ringtone, so it is the first row in the Last added order.
        check("Extra 9531");
        // Loads the second page before deleting.
        app.scroll();
        app.menu("Delete selected");
        app.scroll();
        // Deleting one of 32 leaves 31 rows once scrolled to the end.
        assertEquals(31, rows());
        app.scroll();
        // The remaining rows are still listed, not the empty list's No items.
        assertFalse(app.texts().contains("No items"));

        app.back();
        app.tap("Wallpapers");
        app.tap("#delete");
        app.scroll();
        app.menu("Delete selected");
        app.scroll();
        assertEquals(16, rows()); // 31 wallpapers, two a row
        app.scroll();
        assertFalse(app.texts().contains("No items"));
    }
}
