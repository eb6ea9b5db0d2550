/*
 * Opens the system share chooser with a plain-text subject and a link for one item. It then
 * records the share in analytics and starts a background ItemActionTask that reports it, passing
 * the stored terms-version preference. The item's ctype decides the subject label, the action code
 * and whether the caller's subtype is kept.
 */
package net.solbeno.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.task.ItemActionTask;

public class ShareHelper {
    public static void share(Context context, SolbenoItemMeta itemMeta, int subtype, String zid,
            String apiUrl) {
        String utmzSource = "";
        int action = 0;
        // Ctype 1 keeps the given subtype and uses action 8. Ctypes 4 and 50 use action 9. Any
        // other ctype leaves the label empty and the action at 0. Both of those other branches
        // force subtype to 0.
        switch (itemMeta.getCtype()) {
            case 1:
                utmzSource = "Wallpaper";
                action = 8;
                break;
            case 4:
            case 50:
                utmzSource = "Ringtone";
                action = 9;
                subtype = 0;
                break;
            default:
                subtype = 0;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemMeta.getTitle() + " " + utmzSource
                + " from Tonebay - it's free");
        // The message body is only the link that StringHelper.generateShareLink builds from the
        // item id and ctype.
        shareIntent.putExtra(Intent.EXTRA_TEXT, StringHelper.generateShareLink(itemMeta.getId(),
                itemMeta.getCtype()));
        context.startActivity(Intent.createChooser(shareIntent, "Share it"));
        try {
            AnalyticsTracker.trackEvent("ItemShare" + utmzSource,
                    Integer.toString(itemMeta.getId()), 0);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // The "S_TOS_VER_ACC" preference is sent as read, or as "" when it was never stored.
            new ItemActionTask(itemMeta.getCtype(), itemMeta.getId(), subtype, action, zid, apiUrl,
                    settings.getString("S_TOS_VER_ACC", "")).execute();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Cannot share", Toast.LENGTH_SHORT).show();
        }
    }
}
