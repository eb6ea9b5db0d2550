package net.solbeno.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The media store as a device gives it to an app with legacy storage (targetSdkVersion 10): rows keyed by the
 * file path (_data) that the app writes itself. Robolectric's FakeMediaProvider refuses any _data an app sends,
 * as only newer apps are refused; AppDriver puts this in its place.
 */
public class LegacyMediaStore extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static void install() {
        LegacyMediaStore media = new LegacyMediaStore();
        media.onCreate();
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER,"
                + " mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    /** A row's own uri (…/media/7) selects that row. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? "_id=" + last + (selection == null ? "" : " AND (" + selection + ")") : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection == null || projection[0].equals("*") ? null : projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
