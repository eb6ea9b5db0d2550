package net.solbeno.android.util;

import android.app.Activity;
import android.graphics.PixelFormat;

public class ActivityCompat {

    /**
     * Call from onCreate, before setContentView: a 32 bit window keeps gradients free of banding
     * on older devices that default to 16 bit.
     */
    public static void onAttachedToWindow(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
