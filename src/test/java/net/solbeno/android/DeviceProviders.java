package net.solbeno.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * The device's own content providers that the app uses, as the host gives them: a table each, a row
 * found by the uri's trailing id. Media is the media store as it serves an app of target SDK 10
 * (legacy storage), which keeps the _data paths it is given (Robolectric's FakeMediaProvider follows
 * scoped storage and refuses them); Contacts is an address book with two people.
 */
public abstract class DeviceProviders extends ContentProvider {
    private SQLiteDatabase db;

    abstract String[] schema();

    static void install() {
        Robolectric.setupContentProvider(Media.class, "media");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    public static class Media extends DeviceProviders {
        String[] schema() {
            return new String[] { "CREATE TABLE t (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER, mime_type TEXT,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)" };
        }
    }

    public static class Contacts extends DeviceProviders {
        String[] schema() {
            return new String[] { "CREATE TABLE t (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT, starred INTEGER,"
                    + " times_contacted INTEGER, last_time_contacted INTEGER)",
                    "INSERT INTO t VALUES (1, 'Ann Lee', NULL, 0, 3, 0), (2, 'Bo Berg', NULL, 1, 1, 0)" };
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        String id = last != null && TextUtils.isDigitsOnly(last) ? "_id = " + last : null;
        return id == null ? selection : selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("t", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("t", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("t", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("t", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
