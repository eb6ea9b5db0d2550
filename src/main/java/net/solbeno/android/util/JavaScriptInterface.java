/*
 * Wraps the context's default SharedPreferences, a Logger from ServiceRegistry and an optional
 * dialog behind methods that take only strings and primitives. The preference setters commit
 * synchronously. The logging methods turn a string content type and id into an Item before passing
 * it to the logger.
 */
package net.solbeno.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import net.solbeno.android.AppDataAggregation;
import net.solbeno.android.ServiceRegistry;
import net.solbeno.log.Item;
import net.solbeno.log.Logger;

public class JavaScriptInterface {
    private Context context;
    private String motd;
    private String motdId;
    private Dialog dialog;
    private SharedPreferences settings;
    private Logger logger;

    public JavaScriptInterface(Context c) {
        this.context = c;
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.logger = ServiceRegistry.getLogger(context);
    }

    public JavaScriptInterface(Context c, Dialog dialog, String motd, String motdId) {
        this.context = c;
        this.motd = motd;
        this.motdId = motdId;
        this.dialog = dialog;
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.logger = ServiceRegistry.getLogger(context);
    }

    /**
     * Works only on instances made with the four-argument constructor: it stores motdId under the
     * key held in motd, then dismisses the dialog.
     */
    public void close() {
        settings.edit().putString(motd, motdId).commit();
        dialog.dismiss();
    }

    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
    }

    public void setIntPref(String key, int value) {
        settings.edit().putInt(key, value).commit();
    }

    public void setBooleanPref(String key, boolean value) {
        settings.edit().putBoolean(key, value).commit();
    }

    public void setStringPref(String key, String value) {
        settings.edit().putString(key, value).commit();
    }

    public void setLongPref(String key, long value) {
        settings.edit().putLong(key, value).commit();
    }

    public void setFloatPref(String key, float value) {
        settings.edit().putFloat(key, value).commit();
    }

    /**
     * Sets the submission flag and stores the current time in milliseconds, both committed before
     * AppDataAggregation.sendData starts.
     */
    public void setRecurringAppDataSubmission() {
        setBooleanPref("S_APP_DATA_SUBMISSION", true);
        setLongPref("S_APP_DATA_SENT", System.currentTimeMillis());
        new AppDataAggregation(this.context).sendData();
    }

    /**
     * Byte.parseByte throws NumberFormatException unless ctype is an integer from -128 to 127; the
     * same applies in adViewed.
     */
    public void adClicked(String ctype, String id) {
        Item item = new Item();
        item.setCtype(Byte.parseByte(ctype)).setId(id);
        logger.clickEvent(item, (short)-1, null, (byte)-1, null);
    }

    public void adViewed(String ctype, String id) {
        Item item = new Item();
        item.setCtype(Byte.parseByte(ctype)).setId(id);
        logger.previewEvent(item, null);
    }

    public void count(String key) {
        logger.count(key);
    }
}
