package net.solbeno.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.solbeno.android.appwidget.SolbenoAppWidgetProvider;
import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.standin.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

/** Ringtone detail, wallpaper detail, ringtone picker, widget: from the start, checked on the device and at the server. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {
    AppDriver app = new AppDriver();
    Context context = RuntimeEnvironment.getApplication();
    ContentResolver resolver = context.getContentResolver();
    /**
     * Size of the server's itemActions list before this test, so actionsAtServer ignores earlier
     * records.
     */
    int actionsBefore;

    @Before
    public void start() {
        AppDriver.server();
        // Takes the baseline before Main starts, so every action the app sends during the test is
        // counted.
        actionsBefore = AppDriver.server().itemActions.size();
        app.start(Main.class);
        // Accepts the terms dialog shown at first start.
        app.tap("Accept");
    }

    /** Home > tab > the item, past the list's quick tip. */
    private void open(String tab, String title) {
        app.tap(tab);
        // A dialog here is the list's quick tip; closing it lets the title tap reach the list.
        if (app.dialog() != null) {
            app.back();
        }
        // The failure message is the screen dump, so a missing title shows what was on screen
        // instead.
        assertTrue(app.screen(), app.tap(title));
    }

    /** Download (the first time a quick tip shows over the page) or, once downloaded, Set. */
    private void action() {
        // On a detail page the first tap downloads; once the item is downloaded, the same button
        // opens the Set as choices.
        app.tap("action_button");
        if (app.dialog() != null) {
            app.back();
        }
    }

    /**
     * Resolves the download folder for the ctype from C.CONTENT_TYPES; for example, file(4, "Sunny
     * Pop Loop_1.mp3") is the first ringtone download.
     */
    private File file(int ctype, String name) {
        return new File(C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.PATH), name);
    }

    private static byte[] catalogue(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/catalogue/media", name).toPath());
    }

    /**
     * Returns the first row's column as a string, or null when the query finds no rows; the tests
     * use null to assert that a row is absent.
     */
    private String column(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[] { column }, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Looks only at records after actionsBefore and keeps their action codes in the order the
     * server received them.
     */
    private List<String> actionsAtServer(String item) {
        List<String> out = new ArrayList<>();
        List<Map<String, String>> all = AppDriver.server().itemActions;
        for (Map<String, String> a : all.subList(actionsBefore, all.size())) {
            if (item.equals(a.get("ctype") + "-" + a.get("itemid"))) {
                out.add(a.get("action"));
            }
        }
        return out;
    }

    @Test
    public void aRingtonePagePlaysShowsItsDetailsDownloadsAndSetsTheSound() throws Exception {
        open("Ringtones", "Sunny Pop Loop");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Sunny Pop Loop", "alice", "More from this user")));
        // The first sound played is the signed preview stream (pv=1) from the API, not a local
        // file.
        assertTrue(app.played.toString(), app.played.get(0).matches("http://api.service.example/api/android2/dl\\?item=.*&pv=1&sig=\\w+&use_redirect=1"));
        app.tap("Info");
        // The whole Info text must match except the download count, which may contain digits and
        // commas.
        assertTrue(app.texts().toString().matches("\\[Details, A bright pop loop., Category:, Pop, Tags:, pop, summer, loop, Downloads:, [\\d,]+, Size:, 0 kB, Item code:, r101\\]"));
        app.back();

        // The "_1" file and the DOWNLOAD_URI/1 row checked next both belong to this first download
        // of the run.
        action();
        File mp3 = file(4, "Sunny Pop Loop_1.mp3");
        assertArrayEquals(catalogue("rt_101.mp3"), Files.readAllBytes(mp3.toPath()));
        assertEquals("Sunny Pop Loop", column(Uri.parse(ItemContentProvider.DOWNLOAD_URI + "/1"), "title"));

        // The item is now downloaded, so this tap opens the Set as choices.
        action();
        app.tap("Ringtone");
        assertEquals("Sunny Pop Loop set as ringtone", app.toast());
        String sound = Settings.System.getString(resolver, Settings.System.RINGTONE);
        // The ringtone setting is a media URI whose _data column points at the downloaded file.
        assertEquals(mp3.getPath(), column(Uri.parse(sound), "_data"));
        action();
        app.tap("Notification sound");
        action();
        app.tap("Alarm sound");
        // Notification and alarm sounds get the same media URI as the ringtone, so no second media
        // row is made.
        assertEquals(sound, Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
        assertEquals(sound, Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
        action();
        app.tap("Contact ringtone");
        assertEquals("[Choose a contact, [Search], Bo Berg, Ann Lee]", app.texts().toString());
        app.tap("Bo Berg");
        assertEquals("Sunny Pop Loop set as contact ringtone", app.toast());
        assertEquals(sound, column(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2"), "custom_ringtone"));
        // Only the chosen contact gets the ringtone; contact 1 keeps none.
        assertNull(column(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), "custom_ringtone"));
        // Checks the exact sequence of action codes the server recorded for 4-101 since the test
        // began.
        assertEquals(List.of("2", "4", "5", "3"), actionsAtServer("4-101"));
    }

    @Test
    public void withoutContactsAccessTheContactSearchTakesTyping() {
        // Replaces the contacts provider with one whose every query throws, so the chooser cannot
        // list contacts.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new DeviceProviders.Contacts() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                throw new SecurityException("Permission Denial: reading contacts"); // the device denies contacts access
            }
        });
        open("Ringtones", "Sunny Pop Loop");
        action();
        action();
        app.tap("Contact ringtone");
        app.type(null, "Ann");
        // Typing a search keeps the chooser open rather than failing.
        assertTrue(app.top() instanceof ChooseContactActivity);
    }

    @Test
    public void ratingSharingFlaggingAndFavouritesReachTheServerAndTheDevice() {
        open("Ringtones", "Sunny Pop Loop");
        app.tap("share_button");
        // Sharing sends a chooser intent whose inner intent carries the text.
        Intent share = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://tonebay.example/r101?src=a", share.getStringExtra(Intent.EXTRA_TEXT));
        // The share is the only action recorded for this item.
        assertEquals(List.of("9"), actionsAtServer("4-101"));

        app.tap("list_button");
        // Adding a favourite writes both the favourite row and a queued action for the next sync.
        assertEquals("101", column(ItemContentProvider.FAVORITE_URI, "item_id"));
        assertEquals("1", column(ItemContentProvider.FAVORITE_URI_QUEUE, "action"));
        app.tap("list_button"); // removed before any sync: nothing is left to sync
        assertNull(column(ItemContentProvider.FAVORITE_URI, "item_id"));
        assertNull(column(ItemContentProvider.FAVORITE_URI_QUEUE, "action"));

        app.menu("Flag");
        assertTrue(app.texts().contains("You must be logged in to do this."));
        app.back();
        // Storing a user name and id counts as logged in without the login screen; id 7 shows up
        // in the flag record.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("S_LI_UN", "Demo User").putString("S_LI_UI", "7").commit();
        app.menu("Flag");
        app.tap("Flag");
        assertEquals("Please choose a reason first", app.toast());
        app.tap("Bad quality");
        app.tap("Flag");
        Map<String, String> flag = AppDriver.server().flags.get(AppDriver.server().flags.size() - 1);
        // Joins the four fields so one assertion checks the whole server record.
        assertEquals("4 101 7 Bad quality", flag.get("ctype") + " " + flag.get("id") + " " + flag.get("userid") + " " + flag.get("reason"));

        // a vote down shows in the grade of a freshly loaded list
        app.back();
        // Changing the sort reloads the list, and the rating read here is the grade from that
        // load.
        app.menu("Sort");
        app.tap("Most downloaded all time");
        app.tap("Moonlight Minuet");
        float before = ((RatingBar) app.top().findViewById(R.id.item_rating)).getRating();
        app.tap("item_rating");
        app.tap("btn_thumbs_down");
        assertEquals("Thank you for rating", app.toast());
        app.back();
        app.menu("Sort");
        // A second sort forces a fresh load, so the grade read next includes the vote down.
        app.tap("Newest");
        app.tap("Moonlight Minuet");
        float after = ((RatingBar) app.top().findViewById(R.id.item_rating)).getRating();
        assertTrue(before + " -> " + after, after < before);
    }

    @Test
    public void aFailedDownloadLeavesNoRowNorFileAndTheDownloadOnOffer() {
        // Builds the item by hand with download id -1 and a download URL for which the download
        // fails.
        SolbenoItemMeta gone = new SolbenoItemMeta();
        gone.setCtype(4);
        gone.setId(199);
        gone.setTitle("Gone");
        gone.setTags("");
        gone.setDownloadId(-1);
        gone.setDownloadUrl(ContentServer.API + "dl?item=0-1-12&pv=0");
        // Opens the detail page directly with the item passed as an extra, bypassing the lists.
        app.start(RingtoneItemDetail.class, new Intent(context, RingtoneItemDetail.class).putExtra("item", gone));
        action();
        assertNull(column(ItemContentProvider.DOWNLOAD_URI, "title"));
        assertFalse(file(4, "Gone_1.mp3").exists());
        // After the failure the page still offers the download.
        assertTrue(app.buttons().contains("action_button"));
        action();
        // A second tap tries the download again instead of showing Set as.
        assertFalse(app.texts().contains("Set as"));
    }

    @Test
    public void aWallpaperPageShowsTheFullImageDownloadsItAndSetsTheWallpaper() throws Exception {
        open("Wallpapers", "Blue Swirl");
        // The detail page shows the large image wp_201_l.jpg; sameAs compares the pixels.
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.top().findViewById(R.id.thumb)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile("stubs/catalogue/media/wp_201_l.jpg")));
        action();
        File jpg = file(1, "Blue Swirl_1.jpg");
        assertArrayEquals(catalogue("wp_201.jpg"), Files.readAllBytes(jpg.toPath()));
        action();
        assertEquals("Blue Swirl set as wallpaper", app.toast());
        assertTrue(wallpaper().sameAs(BitmapFactory.decodeFile(jpg.getPath())));
        // Checks the subtype of the last action the server recorded.
        assertEquals("18", AppDriver.server().itemActions.get(AppDriver.server().itemActions.size() - 1).get("subtype"));
        assertEquals(List.of("1"), actionsAtServer("1-201"));
    }

    /**
     * Reads the system wallpaper Robolectric keeps for the WallpaperManager.
     */
    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void thePickerListsTheDownloadedSoundsMarksTheCurrentOneAndReturnsThePick() {
        open("Ringtones", "Sunny Pop Loop");
        // The first action downloads Sunny Pop Loop and the second opens Set as, where it becomes
        // the ringtone.
        action();
        action();
        app.tap("Ringtone");
        app.back();
        app.back();
        open("Notification sounds", "Glass Ping");
        // Glass Ping is only downloaded, not set.
        action();
        String ringtone = Settings.System.getString(resolver, Settings.System.RINGTONE);

        // Passes the current ringtone as the existing pick, so the picker should mark it.
        Intent pick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER).putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtone));
        // The manifest resolves the standard picker action to the app's RingtonePicker.
        assertEquals(RingtonePicker.class.getName(), context.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        Activity picker = app.start(RingtonePicker.class, pick);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Sunny Pop Loop", "Glass Ping")));
        assertTrue(((RadioButton) app.find("Sunny Pop Loop")).isChecked());
        app.tap("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // OK without a change returns the existing ringtone URI.
        assertEquals(ringtone, shadowOf(picker).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI).toString());

        picker = app.start(RingtonePicker.class, pick);
        app.tap("Glass Ping");
        // Tapping a row plays it, and the last played URI is that sound's media URI.
        String glass = app.played.get(app.played.size() - 1);
        assertEquals(file(50, "Glass Ping_2.mp3").getPath(), column(Uri.parse(glass), "_data"));
        app.tap("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(glass, shadowOf(picker).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI).toString());
        try (Cursor media = resolver.query(Uri.parse("content://media/external/audio/media"), null, null, null, null)) {
            assertEquals(2, media.getCount()); // the picker found the downloads' own media rows
        }

        picker = app.start(RingtonePicker.class, pick);
        app.tap("Cancel");
        // Cancel returns RESULT_CANCELED with no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void theWidgetSetsADownloadedWallpaperStartsTheAppAndFollowsTheSettingsInterval() throws Exception {
        open("Wallpapers", "Blue Swirl");
        action();
        app.back();
        app.tap("Red Roadster");
        action();
        app.back();
        // Both downloads are decoded, because the widget may set either one.
        List<Bitmap> downloaded = List.of(BitmapFactory.decodeFile(file(1, "Blue Swirl_1.jpg").getPath()),
                BitmapFactory.decodeFile(file(1, "Red Roadster_2.jpg").getPath()));

        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // Makes a widget instance with the app's layout through Robolectric's widget manager.
        int id = shadowOf(widgets).createWidget(SolbenoAppWidgetProvider.class, R.layout.solbeno_widget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_wallpaper).performClick();
        // Lets the work started by the click finish before the wallpaper is read.
        app.settle();
        assertTrue(downloaded.get(0).sameAs(wallpaper()) || downloaded.get(1).sameAs(wallpaper()));
        int screens = app.stack.size();
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_app).performClick();
        app.settle();
        // The app button starts Main on top of the current screens.
        assertEquals(screens + 1, app.stack.size());
        assertTrue(app.top() instanceof Main);

        app.menu("Settings");
        app.tap("Change wallpaper");
        app.tap("Every hour");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Picks the alarm whose pending intent carries the wallpaper-update action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> "net.solbeno.android.ACTION_UPDATE_WP".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        // 3600000 ms is one hour, matching "Every hour".
        assertEquals(3600000, alarm.interval);
        // Replaces the wallpaper with a 1×1 bitmap, so the next assertion proves the alarm set it
        // again.
        WallpaperManager.getInstance(context).setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        alarms.fireAlarm(alarm);
        app.settle();
        assertTrue(downloaded.get(0).sameAs(wallpaper()) || downloaded.get(1).sameAs(wallpaper()));
    }
}
