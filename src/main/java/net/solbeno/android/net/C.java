package net.solbeno.android.net;

import android.os.Environment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * App-wide constants shared with the content server.
 */
public class C {

    /** Salt of every signed API url and key of the encrypted db backup. */
    public static final String ZIG = "solbeno-standin-9c1e2f";

    public enum CTYPEKEYS { PATH, EXTENSION }

    /** Where an item list was opened from, passed as the "location" extra. */
    public enum Location { BROWSE, DOWNLOADS, FAVORITES }

    /** ctype (1 wallpaper, 4 ringtone, 50 notification sound) to storage folder and file suffix. */
    public static final HashMap<Integer, HashMap<CTYPEKEYS, String>> CONTENT_TYPES = new HashMap<Integer, HashMap<CTYPEKEYS, String>>();

    /** ctype to (category id to name), in display order. */
    public static final HashMap<Integer, LinkedHashMap<Integer, String>> categories = new HashMap<Integer, LinkedHashMap<Integer, String>>();

    /** Sort order index (the "order" parameter) to its name in logged search params. */
    public static final List<String> orderNames = Arrays.asList("downloads_all_time",
            "downloads_last_week", "downloads_last_month", "newest", "featured");

    static {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/";
        addContentType(1, sd + "wallpapers", ".jpg");
        addContentType(4, sd + "ringtones", ".mp3");
        addContentType(50, sd + "notifications", ".mp3");

        LinkedHashMap<Integer, String> wp = new LinkedHashMap<Integer, String>();
        String[] wpNames = { "Abstract", "Animals", "Cars", "Nature", "Babes", "Hunks", "Sports", "Funny" };
        for (int i = 0; i < wpNames.length; i++) {
            wp.put(10 + i, wpNames[i]);
        }
        categories.put(1, wp);

        LinkedHashMap<Integer, String> sounds = new LinkedHashMap<Integer, String>();
        String[] soundNames = { "Pop", "Rock", "Hip Hop", "Classical", "Sound Effects", "Funny" };
        for (int i = 0; i < soundNames.length; i++) {
            sounds.put(1 + i, soundNames[i]);
        }
        sounds.put(18, "Adult");
        categories.put(4, sounds);
        categories.put(50, sounds);
    }

    private static void addContentType(int ctype, String path, String extension) {
        HashMap<CTYPEKEYS, String> map = new HashMap<CTYPEKEYS, String>();
        map.put(CTYPEKEYS.PATH, path);
        map.put(CTYPEKEYS.EXTENSION, extension);
        CONTENT_TYPES.put(ctype, map);
    }
}
