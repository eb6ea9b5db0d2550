package net.solbeno.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

    /**
     * Full size bitmap of a downloaded item file, or null if it is missing or unreadable.
     */
    public static Bitmap getLocalBitmap(String title, long downloadId, int ctype) {
        return BitmapFactory.decodeFile(StringHelper.getFileName(ctype, title, downloadId));
    }

    /**
     * {width, height} of an image file without decoding it; -1 each when it cannot be read.
     */
    public static int[] getBitmapDimensions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] { options.outWidth, options.outHeight };
    }
}
