/*
 * Links downloaded sound files to Android MediaStore audio entries and stores each entry's content
 * URI as the item's media URL. appendSoundFileURIs queries entries under the ringtone and
 * notification folders and matches them to items by exact path. For items left over it tries title
 * prefix plus size and rewrites the entry's path, or inserts a new entry when nothing matches.
 * getSoundFileURI and updateSoundFileURI do a similar lookup for one file. insertSoundFile and
 * updateAbsolutePath are the shared write steps.
 */
package net.solbeno.android.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;

public class SolbenoMediaUtil {

    /**
     * Holds the content URI and stored path of a MediaStore entry whose path matched none of the
     * given items.
     */
    private static class ItemInfo {

        private String currentPath;
        private String uri;

        public ItemInfo(String uri, String currentPath) {
            this.uri = uri;
            this.currentPath = currentPath;
        }

        private String getCurrentPath() {
            return currentPath;
        }

        private String getUri() {
            return uri;
        }
    }

    /**
     * items maps an absolute path to its item meta. Every item gets setMediaUrl called, either
     * with an existing entry's URI or with the URI of a fresh insert.
     */
    public static void appendSoundFileURIs(Context context, HashMap<String, SolbenoItemMeta> items) {

        final HashMap<String, ItemInfo> missingInMediaStore = new HashMap<String, ItemInfo>();

        // A copy of the keys. Paths found by the query are removed, so what remains is the set of
        // items that need the fallback match.
        final ArrayList<String> queriedPaths = new ArrayList<String>();
        for (String path : items.keySet()) {
            queriedPaths.add(path);
        }

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE
        };

        // The trailing % lets LIKE match anything inside the ringtones folder.
        String ringtonePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/solbeno/ringtones/%";

        // This pattern has no slash after the folder name, so it matches any path in that
        // directory that starts with "notification".
        String notificationPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/solbeno/notification%";

        String selection = MediaStore.Audio.Media.DATA + " LIKE ? OR "
                + MediaStore.Audio.Media.DATA + " LIKE ?";
        String[] selectionArgs = {
                ringtonePath, notificationPath
        };

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(uri, projection, selection, selectionArgs, null);

        // Collects the media store entries whose path is not among the given items.
        if (cur != null && missingInMediaStore != null) {
            while (cur.moveToNext()) {
                // The content URI is built from the row's _ID. For example, _ID 42 gives the
                // external audio URI with /42 appended.
                String completeFileId = ContentUris.withAppendedId(uri, cur.getInt(0)).toString();
                String path = cur.getString(1);

                // If the path belongs to one of the given items
                if (items.containsKey(path)) {
                    items.get(path).setMediaUrl(completeFileId);
                    queriedPaths.remove(path);
                } else {

                    ItemInfo info = new ItemInfo(completeFileId, path);

                    String pathTitle;

                    // The key is the title up to its last underscore, then ";", then the size. For
                    // example, title "Bell_17" with size 5000 gives "Bell;5000", which matches an
                    // item titled "Bell" with size 5000. A title with no underscore is used whole
                    // and without the size.
                    if (cur.getString(2).lastIndexOf("_") < 0)
                        pathTitle = cur.getString(2);
                    else
                        pathTitle = cur.getString(2).substring(0, cur.getString(2).lastIndexOf("_"))
                                + ";"
                                + cur.getString(3);

                    // If two entries give the same key, the later one replaces the earlier one.
                    missingInMediaStore.put(pathTitle, info);
                }
            }
            cur.close();
        }

        for (String s : queriedPaths) {
            SolbenoItemMeta currentFile = items.get(s);
            String pathTitle = currentFile.getTitle() + ";" + currentFile.getSize();

            String currentFileMediaUrl;
            String currentFilePath;
            if (missingInMediaStore.containsKey(pathTitle)) {
                currentFilePath = missingInMediaStore.get(pathTitle).getCurrentPath();
                currentFileMediaUrl = missingInMediaStore.get(pathTitle).getUri();

                // Moves the matched entry's DATA to the item's path and resets its title, so the
                // existing entry now points at the file. The updated row count is ignored.
                updateAbsolutePath(context, uri, currentFilePath, s,
                        currentFile.getTitle());
            } else {
                // The inserted path comes from the item's ctype, title and download id, not from
                // the map key s.
                currentFileMediaUrl = insertSoundFile(context, currentFile).toString();
            }

            items.get(s).setMediaUrl(currentFileMediaUrl);
        }
    }

    /**
     * Returns the URI of the entry whose DATA equals absolutePath. If the query gives no row, it
     * inserts an entry for meta instead. It returns null when the matched _ID is not positive.
     */
    public static Uri getSoundFileURI(Context context, String absolutePath, SolbenoItemMeta meta) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
        };

        String selection = MediaStore.Audio.Media.DATA + " == ?";
        String[] selectionArgs = {
                absolutePath
        };

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(uri, projection, selection, selectionArgs, null);

        if (cur != null && cur.moveToFirst()) {
            int id = cur.getInt(0);
            if (id > 0) {
                Uri completeFileId = ContentUris.withAppendedId(uri, id);
                return completeFileId;
            }
        } else {
            return insertSoundFile(context, meta);
        }

        return null;
    }

    /**
     * The file path comes from StringHelper.getFileName. SIZE is file.length(), which is 0 for a
     * file that does not exist. The MIME type is always audio/mpeg and IS_MUSIC is always false.
     * The URI that insert returns is passed back to the caller.
     */
    public static Uri insertSoundFile(Context context, SolbenoItemMeta meta) {
        File file = new File(StringHelper.getFileName(meta.getCtype(), meta.getTitle(),
                meta.getDownloadId()));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, meta.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // The ringtone flag is set only when the path contains "/ringtones/", and the notification
        // flag only when it contains "/notifications/".
        values.put(MediaStore.Audio.Media.IS_RINGTONE, file.getAbsolutePath().contains("/ringtones/"));
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, file.getAbsolutePath()
                .contains("/notifications/"));
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        return context.getContentResolver().insert(uri, values);
    }

    /**
     * Rewrites DATA and TITLE on rows whose DATA equals currentAbsolutePath and returns the number
     * of rows changed.
     */
    private static int updateAbsolutePath(Context context, Uri uri, String currentAbsolutePath,
            String newAbsolutePath, String title) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newAbsolutePath);
        values.put(MediaStore.Audio.Media.TITLE, title);

        String where = MediaStore.Audio.Media.DATA + " = ?";
        String[] whereArgs = {
                currentAbsolutePath
        };
        return context.getContentResolver().update(uri, values, where, whereArgs);
    }

    public static void updateSoundFileURI(Context context, SolbenoItemMeta meta) {
        // Items without a positive download id are left untouched.
        if (meta.getDownloadId() > 0) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE
            };

            String newFileName = StringHelper.getFileName(meta.getCtype(), meta.getTitle(),
                    meta.getDownloadId());

            HashMap<C.CTYPEKEYS, String> map = C.CONTENT_TYPES.get(meta.getCtype());
            // The pattern is the content type's folder, the title with slashes turned into
            // underscores, then any suffix, for example "dir/My_Song%". Together with the exact
            // size, it finds the file whatever download-id suffix it carries.
            String soundFilePath = map.get(C.CTYPEKEYS.PATH) + "/"
                    + meta.getTitle().replace('/', '_') + "%";

            String selection = MediaStore.Audio.Media.DATA + " LIKE ? AND "
                    + MediaStore.Audio.Media.SIZE + " = ?";
            String[] selectionArgs = {
                    soundFilePath, String.valueOf(meta.getSize())
            };

            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(uri, projection, selection, selectionArgs, null);

            // With no match, a new entry is inserted. Otherwise only the first row is used, and
            // its path is changed to the expected file name when the two differ.
            if (cur == null || !cur.moveToFirst()) {
                insertSoundFile(context, meta);
            } else {
                String currentAbsFilePath = cur.getString(1);
                if (!currentAbsFilePath.equals(newFileName)) {
                    updateAbsolutePath(context, uri, currentAbsFilePath, newFileName,
                            meta.getTitle());
                }
            }
        }
    }


}
