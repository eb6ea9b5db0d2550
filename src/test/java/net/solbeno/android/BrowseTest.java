package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.solbeno.standin.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Home, categories, ringtones and notification sounds, wallpapers, banners and in-list ads, quick tips. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    AppDriver app = new AppDriver();
    /**
     * Items put into this server by more() are removed again in clearStandin, so the other tests
     * see the usual catalogue.
     */
    ContentServer server = AppDriver.server();
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Ids that more() put into the server, so that cleanup removes exactly these and no original
     * item.
     */
    List<Integer> added = new ArrayList<>();

    @Before
    public void termsAcceptedAndBrowseTipSeen() {
        // An accepted terms version and the browse tip flag let Main open straight on Home; the
        // quick tip test sets the flag back to false to see that tip.
        settings.edit().putString("S_TOS_VER_ACC", "2.0.0").putBoolean("S_BROWSE_G", true).commit();
    }

    @After
    public void clearStandin() {
        // Cleared so a test's message, status or ad settings cannot change the server's answers in
        // the next test.
        System.clearProperty("standin.motd");
        System.clearProperty("standin.status");
        System.clearProperty("standin.adsource");
        System.clearProperty("standin.adfill");
        // Takes the same lock on the server as more() while the added items are removed.
        synchronized (server) {
            server.items.keySet().removeAll(added);
        }
    }

    /** n more items in the catalogue, copies of the item like that are not featured. */
    private void more(int like, int n) throws Exception {
        synchronized (server) {
            for (int i = 0; i < n; i++) {
                // Ids count up from 9000 by the number already added, so several calls in one test
                // never collide: a first call with n = 40 makes 9000 to 9039.
                int id = 9000 + added.size();
                // The toString round trip builds a new JSONObject, so changing id, title and
                // featured leaves the copied item untouched; as non-featured items the copies are
                // listed only once the featured list has ended.
                server.items.put(id, new JSONObject(server.items.get(like).toString()).put("id", id)
                        .put("title", "Extra " + id).put("featured", false));
                added.add(id);
            }
        }
    }

    /**
     * Starts Main and taps the type's title on Home, which opens that type's list.
     */
    private void open(String type) {
        app.start(Main.class);
        app.tap(type);
    }

    /**
     * Counts every adapter entry, in-list ad rows and two-wallpaper rows included, not only items.
     */
    private int rows() {
        return ((ListView) app.top().findViewById(R.id.list)).getCount();
    }

    /** The titles among these that the screen shows, in its order. */
    private List<String> shown(String... titles) {
        // retainAll keeps the screen's order and any repeats, dropping every text not among
        // titles.
        List<String> out = new ArrayList<>(app.texts());
        out.retainAll(Arrays.asList(titles));
        return out;
    }

    private Map<String, String> lastSearch() {
        // The most recent search the app sent; an empty searches list makes get throw.
        return server.searches.get(server.searches.size() - 1);
    }

    @Test
    public void homeShowsTheMessageOnceAndTheServersCountsAndOpensATypesList() {
        System.setProperty("standin.motd", "<p>New ringtones every day</p>");
        app.start(Main.class);
        // A message of the day opens as a QuickTip at start.
        assertTrue(app.dialog() instanceof QuickTip);
        app.tap("#quick_tip_close");
        assertNull(app.dialog());
        // Closing the tip leaves two settings holding the same value; a second start with the same
        // message shows no tip, and a changed message shows it again.
        assertEquals(settings.getString("S_MOTD_ID", null), settings.getString("S_MOTD_H", null));
        app.start(Main.class);
        assertNull(app.dialog());
        System.setProperty("standin.motd", "<p>A new message</p>");
        app.start(Main.class);
        assertTrue(app.dialog() instanceof QuickTip);
        app.back();

        // the family filter turned off in Settings: Home asks the server for its counts again
        System.setProperty("standin.status", "200"); // answered with a body that is no JSON: Home offers a retry
        app.menu("Settings");
        app.tap("Family filter");
        app.back();
        assertTrue(app.texts().toString(), app.texts().contains("Connection lost"));
        System.clearProperty("standin.status");
        app.tap("Retry");
        // Home's first seven texts are its title, then each type with the count the server gave.
        assertEquals("[Solbeno, Wallpapers, 6, Ringtones, 4, Notification sounds, 3]", app.texts().subList(0, 7).toString());
        app.tap("Notification sounds");
        assertTrue(app.top() instanceof BrowseRingtoneActivity);
        // Opening Notification sounds sends ctype 50 in its search.
        assertEquals("50", lastSearch().get("ctype"));
        assertEquals("[Glass Ping]", shown("Glass Ping", "Duck Quack", "Late Night Whisper").toString());
    }

    @Test
    public void aChosenCategoryListsOnlyItsItemsAndIsRemembered() {
        open("Ringtones");
        app.menu("Categories");
        assertTrue(app.top() instanceof CategoryActivity);
        // Two taps on All first tick every category, then untick them all, leaving Hip Hop as the
        // only choice.
        app.tap("All"); // every category
        app.tap("All"); // none
        app.tap("Hip Hop");
        app.tap("Remember my choice");
        app.tap("OK");
        // The filter is sent as dash-joined numbers, and the same string is stored in S_RT_FILTER
        // because Remember my choice was ticked.
        assertEquals("1-2-4-5-6-18", lastSearch().get("category_filter"));
        assertEquals("[Old School Beat]", shown("Sunny Pop Loop", "Old School Beat", "Garage Riff", "Moonlight Minuet").toString());
        // The list's subtitle names the chosen category and the sort order in use, which after
        // opening is Most downloaded last month.
        assertTrue(app.texts().contains("Hip Hop, Most downloaded last month"));
        assertEquals("1-2-4-5-6-18", settings.getString("S_RT_FILTER", null));
    }

    @Test
    public void theFamilyFilterKeepsAdultSoundsOutWhenAllCategoriesAreChosen() {
        open("Notification sounds");
        app.menu("Categories");
        app.tap("All");
        app.tap("OK");
        // All categories send an empty category_filter.
        assertEquals("", lastSearch().get("category_filter"));
        // Late Night Whisper stays out because the family filter is still on.
        assertEquals("[Duck Quack, Glass Ping]", shown("Glass Ping", "Duck Quack", "Late Night Whisper").toString());
    }

    @Test
    public void ringtonesPageOnScrollingUntilAShortPageEndsTheList() throws Exception {
        // Forty non-featured copies of item 102 make the most downloaded list long enough for more
        // than one page.
        more(102, 40);
        open("Ringtones");
        // The featured list holds only two ringtones; when it ends, a toast says the list goes on
        // with the most downloaded items.
        assertEquals("You have seen all featured items. The list now shows the most downloaded items.", app.toast());
        assertEquals(2, rows());
        app.scroll();
        app.scroll();
        // Each scroll asks for the next page at an offset equal to the rows already listed: 0 gave
        // the 2 featured rows, 2 gave a full page of 30, and 32 gave only 12.
        assertEquals(2 + 30 + 12, rows());
        int asked = server.searches.size();
        // The short page of 12 ended the list, so this scroll sends no search.
        app.scroll();
        assertEquals(asked, server.searches.size());
        assertEquals("[0, 2, 32]", Arrays.toString(server.searches.subList(asked - 3, asked).stream()
                .map(q -> Integer.parseInt(q.get("offset"))).toArray()));
    }

    @Test
    public void eachSortOrderListsTheRingtonesInTheServersOrder() {
        // Each row is a sort order's menu title followed by the expected titles in the server's
        // order for it; Featured lists only two ringtones.
        String[][] orders = {
            {"Most downloaded all time", "Old School Beat", "Sunny Pop Loop", "Garage Riff", "Moonlight Minuet"},
            {"Most downloaded last week", "Garage Riff", "Sunny Pop Loop", "Moonlight Minuet", "Old School Beat"},
            {"Newest", "Moonlight Minuet", "Garage Riff", "Sunny Pop Loop", "Old School Beat"},
            {"Most downloaded last month", "Sunny Pop Loop", "Garage Riff", "Old School Beat", "Moonlight Minuet"},
            {"Featured", "Sunny Pop Loop", "Old School Beat"},
        };
        open("Ringtones");
        for (String[] order : orders) {
            app.menu("Sort");
            app.tap(order[0]);
            assertEquals(order[0], Arrays.asList(order).subList(1, order.length),
                    shown("Sunny Pop Loop", "Old School Beat", "Garage Riff", "Moonlight Minuet"));
        }
        // a quick second choice, while the first order's list still loads, lists only the second order
        app.menu("Sort");
        // Newest is clicked and the sort menu reopened by direct calls, so Newest's results are
        // still unloaded when the second order is chosen; the list must then hold only the
        // all-time order.
        app.find("Newest").performClick();
        app.top().onOptionsItemSelected(app.menu().findItem(R.id.sort));
        app.tap("Most downloaded all time");
        assertEquals(Arrays.asList(orders[0]).subList(1, 5), shown("Sunny Pop Loop", "Old School Beat", "Garage Riff", "Moonlight Minuet"));
    }

    @Test
    public void aRingtonesPreviewPlaysUntilStoppedOrUntilItEnds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected in creation order, so each play can be checked on
        // its own player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open("Ringtones");
        ShadowChoreographer.setPaused(true); // the screen's frames wait for the clock: time passes only as the test says
        // Opening a ringtone's detail screen starts its preview at once, with the stop icon shown.
        app.tap("Old School Beat");
        assertTrue(app.top() instanceof RingtoneItemDetail);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        ImageView icon = app.top().findViewById(R.id.rt_foreground);
        assertEquals(R.drawable.ringtone_stop, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A tap while playing stops the player, which reaches END, and the icon turns back to
        // play.
        app.tap("#play_button");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame, and the tap's click
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(R.drawable.ringtone_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Playing again creates a second player, not a restart of the first.
        app.tap("#play_button");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(R.drawable.ringtone_stop, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the clip plays to its end
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(R.drawable.ringtone_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        app.tap("#play_button"); // one tap plays it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The third play made a third player.
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
    }

    @Test
    public void wallpaperRowsShowTheServersThumbnailsPageAndOpenTheTappedWallpaper() throws Exception {
        // Forty copies of wallpaper 204 give the list more than one page.
        more(204, 40);
        open("Wallpapers");
        assertEquals("[Blue Swirl, Red Roadster]", shown("Blue Swirl", "Red Roadster", "Sleepy Cat").toString());
        ImageView thumb = ((android.view.View) app.find("Blue Swirl").getParent()).findViewById(R.id.thumb);
        // Waits up to 40 × 250 ms, ten seconds, for the row's thumbnail to replace its
        // placeholder.
        for (int i = 0; i < 40 && shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.wallpaper_placeholder; i++) {
            app.settle(250);
        }
        // A drawable not created from a resource id reads -1, so the thumbnail is no longer any
        // resource drawable.
        assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        app.scroll();
        app.scroll();
        // Offsets again count listed wallpapers, not rows: 0, then 2, then 2 + 30.
        assertEquals("[0, 2, 32]", Arrays.toString(server.searches.subList(server.searches.size() - 3, server.searches.size())
                .stream().map(q -> Integer.parseInt(q.get("offset"))).toArray()));
        // An odd last page still takes a row of its own: 13 wallpapers make 7 rows.
        assertEquals(1 + 15 + 7, rows()); // 2 + 30 + 13 wallpapers, two to a row
        app.tap("Red Roadster");
        assertTrue(app.top() instanceof WallpaperItemDetail);
        assertTrue(app.texts().contains("Red Roadster"));
    }

    @Test
    public void bannersAndInListAdsFillTheirViewsAsTheStartupSettingsSay() {
        // The adsource and adfill properties make both the banners and the in-list ad fill.
        System.setProperty("standin.adsource", "admob");
        System.setProperty("standin.adfill", "admob");
        app.start(Main.class);
        // A filled banner shows its placement's name on Home.
        assertTrue(app.texts().contains("Ad android_320x50_fixed_home"));
        app.tap("Ringtones");
        // The in-list ad follows the second item, and the list's banner comes last on the screen.
        assertEquals(Arrays.asList("Sunny Pop Loop", "Old School Beat", "Ad android_inlist_browse_rt", "Ad android_320x50_fixed_browse_rt"),
                shown("Sunny Pop Loop", "Old School Beat", "Ad android_inlist_browse_rt", "Ad android_320x50_fixed_browse_rt"));
        // A filled in-list ad leaves S_ADS_IL_F false.
        assertFalse(settings.getBoolean("S_ADS_IL_F", true));
    }

    @Test
    public void aFailedInListAdHidesItsRowAndLaterSearchesAskForNoAds() {
        // Without adfill the in-list ad fails.
        System.setProperty("standin.adsource", "admob");
        open("Ringtones");
        // The failed ad's row is still in the adapter: 2 featured items plus 1 ad row.
        assertEquals(3, rows());
        // The failure is stored in S_ADS_IL_F.
        assertTrue(settings.getBoolean("S_ADS_IL_F", false));
        app.menu("Sort");
        app.tap("Newest");
        // The next search reports the failure with il_ads_failed=1, and the Newest list of 4 comes
        // back without an ad row.
        assertEquals("1", lastSearch().get("il_ads_failed"));
        assertEquals(4, rows());
    }

    @Test
    public void inListAdRowsDoNotCountAsItemsWhenTheNextPageIsAskedFor() throws Exception {
        System.setProperty("standin.adsource", "admob");
        System.setProperty("standin.adfill", "admob");
        more(102, 40);
        open("Ringtones");
        app.menu("Sort");
        app.tap("Most downloaded all time");
        // 30 items with an ad after every second give 45 rows.
        assertEquals(30 + 15, rows()); // an ad after every second item
        app.scroll();
        // The next page's offset is 30, the items listed, not the 45 rows.
        assertEquals("30", lastSearch().get("offset"));
        // The 44 ringtones less the 30 listed leave 14 items, with 7 ads among them.
        assertEquals(45 + 14 + 7, rows());
    }

    @Test
    public void quickTipsShowWhereTheListsCallThemAndStayDismissed() {
        // Unsets the browse tip flag and presets S_B_WP to 3 wallpaper lists already opened.
        settings.edit().putBoolean("S_BROWSE_G", false).putInt("S_B_WP", 3).commit();
        open("Ringtones");
        assertTrue(app.texts().contains("Press the menu button to sort the list or choose categories."));
        app.tap("#quick_tip_close");
        assertNull(app.dialog());
        app.back();
        app.tap("Wallpapers"); // the fourth wallpaper list is counted
        assertNull(app.dialog());
        app.back();
        app.tap("Wallpapers"); // from the fifth on, the family filter tip
        assertTrue(app.texts().contains("The family filter hides content that is not suitable for all ages."));
        // Tapping ON in the family filter tip turns the filter off: S_FF becomes false and the
        // next search sends family_filtered=0.
        app.tap("ON");
        assertFalse(settings.getBoolean("S_FF", true));
        assertEquals("0", lastSearch().get("family_filtered"));
        app.tap("#quick_tip_close");
        app.back();
        app.tap("Ringtones");
        // A dismissed browse tip is not shown again.
        assertNull(app.dialog());
        app.back();
        // With the filter back on, the family filter tip still stays away once dismissed.
        settings.edit().putBoolean("S_FF", true).commit();
        app.tap("Wallpapers");
        assertNull(app.dialog());

        app.back();
        app.tap("Ringtones");
        app.tap("Sunny Pop Loop");
        app.tap("#action_button"); // download: the tip points at the set button
        assertTrue(app.texts().contains("Tap here to set the item on your phone."));
        app.tap("#quick_tip_close");
        // Closing the set button tip stores S_S_ITEM, so it counts as seen.
        assertTrue(settings.getBoolean("S_S_ITEM", false));
    }
}
