/*
 * Opens every activity the manifest declares, each with the extras its caller passes, and reads
 * its options menu. It then inflates every layout the main sources name as R.layout.x into a
 * themed parent. Each failure is caught and added to one error list instead of ending the test.
 * The final comparison with "[]" therefore reports every broken screen and layout in a single
 * message.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.log.SearchParams;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each activity of the manifest opens (with its caller's extras) and shows its options menu; each layout the code names inflates. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyActivityOpensAndEveryLayoutInflates() throws Exception {
        AppDriver.server();
        // Committed before any activity starts, so each one reads the same S_TOS_VER_ACC value
        // that SearchTest sets before starting Main.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("S_TOS_VER_ACC", "2.0.0").commit();
        List<String> errors = new ArrayList<>();
        for (ActivityInfo a : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The simple name after the last dot picks the extras, e.g.
            // "net.solbeno.android.SearchActivity" gives "SearchActivity"; setClassName then aims
            // the intent at the declared class.
            Intent intent = callersIntent(a.name.substring(a.name.lastIndexOf('.') + 1)).setClassName(context, a.name);
            try {
                // A new driver for each activity, so an activity left open by one start cannot
                // affect the next.
                AppDriver app = new AppDriver();
                app.start(Class.forName(a.name).asSubclass(Activity.class), intent);
                app.menuTitles();
            } catch (Throwable e) {
                errors.add(a.name + ": " + e);
            }
        }
        // Scans the concatenated source text; group 1 is the identifier after "R.layout.".
        Matcher m = Pattern.compile("R\\.layout\\.(\\w+)").matcher(sources());
        // A TreeSet drops repeated names and sorts them, so each layout inflates once, in name
        // order.
        TreeSet<String> layouts = new TreeSet<>();
        while (m.find()) {
            layouts.add(m.group(1));
        }
        // The themed context lets theme attributes used in the layouts resolve.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.Theme_NoBackground));
        for (String layout : layouts) {
            try {
                // Reads the layout id from the R.layout field of that name. A name with no such
                // field throws NoSuchFieldException, which ends up in the list. The FrameLayout
                // parent gives root layout parameters something to resolve against.
                inflater.inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(context), true);
            } catch (Throwable e) {
                errors.add(layout + ": " + e);
            }
        }
        assertEquals("[]", errors.toString());
    }

    /** The intent each activity's caller starts it with. */
    private Intent callersIntent(String activity) throws Exception {
        Intent i = new Intent();
        // Unlisted activities get an empty intent.
        switch (activity) {
            case "BrowseWallpaperActivity":
                return i.putExtra("search", "").putExtra("ctype", 1).putExtra("location", C.Location.BROWSE);
            case "BrowseRingtoneActivity":
                return i.putExtra("search", "").putExtra("ctype", 4).putExtra("location", C.Location.BROWSE);
            case "LocalWallpapersActivity":
                return i.putExtra("location", C.Location.DOWNLOADS).putExtra("ctype", 1);
            case "LocalRingtonesActivity":
                return i.putExtra("location", C.Location.DOWNLOADS).putExtra("ctype", 4);
            case "WallpaperItemDetail":
                return i.putExtra("item", item(1)).putExtra("searchParams", new SearchParams()).putExtra("location", C.Location.BROWSE);
            case "RingtoneItemDetail":
                return i.putExtra("item", item(4)).putExtra("searchParams", new SearchParams());
            case "CategoryActivity":
                return i.putExtra("ctype", 1).putExtra("filter", "14-15").putExtra("remember", false);
            case "CropperSubactivity":
                return i.putExtra("width", 100).putExtra("height", 100).putExtra("scale", 0.5f).putExtra("item", item(1));
            case "ChooseContactActivity":
                return i.setAction(Intent.ACTION_PICK).setData(Uri.parse("content://contacts"));
            case "SearchActivity":
                return i.putExtra(SearchManager.QUERY, "by:alice");
            case "AboutSolbenoActivity":
                return i.putExtra("ver", "2.0.0");
            case "RingtonePicker":
                return i.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
            default:
                return i;
        }
    }

    /** An item as the lists get it from the server's search. */
    private Serializable item(int ctype) throws Exception {
        // Asks the server's search for one item of the given content type, starting at offset 0.
        // If the items array is empty, getJSONObject(0) throws.
        String json = EntityUtils.toString(new HttpGetRequest(Main.getApiUrl(), "search?q=&ctype=" + ctype + "&order=0&offset=0&limit=1", "", 1).execute().getEntity());
        return new SolbenoItemMeta(ctype, new JSONObject(json).getJSONArray("items").getJSONObject(0));
    }

    private static String sources() throws IOException {
        StringBuilder b = new StringBuilder();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Casting the method reference to Iterable lets the stream's iterator drive a for
            // loop; only files whose path ends in ".java" are read.
            for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                // Each file is decoded as UTF-8 and appended in the order Files.walk visits them.
                b.append(new String(Files.readAllBytes(p), "UTF-8"));
            }
        }
        return b.toString();
    }
}
