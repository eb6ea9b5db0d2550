package net.solbeno.android.task;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.solbeno.android.Main;
import net.solbeno.android.R;
import net.solbeno.android.ServiceRegistry;
import net.solbeno.android.net.C;
import net.solbeno.android.object.ContactAccessor;
import net.solbeno.android.object.ContactAccessorNew;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.report.ErrorReporter;
import net.solbeno.android.util.BitmapHelper;
import net.solbeno.android.util.StringHelper;
import net.solbeno.android.util.SolbenoMediaUtil;
import net.solbeno.log.InstallType;
import net.solbeno.log.Item;
import net.solbeno.log.Logger;

/**
 * Applies a downloaded item as ringtone, notification, alarm, contact ringtone or wallpaper. It
 * then reports the action and shows a toast.
 */
public class SetItemTask extends AsyncTask<Void, Void, Void> {

    private SolbenoItemMeta item;
    private Activity activity;
    /**
     * type is a RingtoneManager type. who, when set, carries the contact Uri under the "uri"
     * extra.
     */
    private int type = -1;
    private Intent who = null;
    private int subtype = 0;
    private int action = 0;
    private int wpClass;
    private String message;
    private String zid;
    private SharedPreferences settings;
    private Intent cropInfo;

    public SetItemTask(SolbenoItemMeta item, Activity activity, int type, int wpClass, String zid) {
        this(item, activity, type, null, wpClass, zid, null);
    }

    public SetItemTask(SolbenoItemMeta item, Activity activity, int type, int wpClass, String zid, Intent cropInfo) {
        this(item, activity, type, null, wpClass, zid, cropInfo);
    }

    public SetItemTask(SolbenoItemMeta item, Activity activity, int type, Intent who, int wpClass, String zid) {
        this(item, activity, type, who, wpClass, zid, null);
    }

    public SetItemTask(SolbenoItemMeta item, Activity activity, int type, Intent who, int wpClass, String zid, Intent cropInfo) {
        this.item = item;
        this.activity = activity;
        this.type = type;
        this.who = who;
        this.wpClass = wpClass;
        this.zid = zid;
        this.cropInfo = cropInfo;

        settings = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Crops only when all four extras are present and valid; -1 marks a missing one. createBitmap
     * throws if the rectangle runs outside the bitmap.
     */
    private Bitmap cropWallpaper(Bitmap bitmap) {
        Bitmap cropBitmap = bitmap;

        if (cropInfo != null) {
            int cropX = cropInfo.getIntExtra("cropX", -1);
            int cropY = cropInfo.getIntExtra("cropY", -1);
            int cropW = cropInfo.getIntExtra("cropW", -1);
            int cropH = cropInfo.getIntExtra("cropH", -1);

            if (cropX >= 0 && cropY >= 0 && cropW > 0 && cropH > 0) {
                cropBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropW, cropH);
            }
        }

        return cropBitmap;
    }

    private boolean setAsRingtone() {
        File ringFolder = new File(C.CONTENT_TYPES.get(Integer.valueOf(item.getCtype())).get(C.CTYPEKEYS.PATH));
        // Creates the content type folder if needed. The sound file itself must already be there.
        if(!ringFolder.isDirectory()) {
            ringFolder.mkdirs();
        }
        File soundFile = new File(StringHelper.getFileName(item.getCtype(), item.getTitle(), item.getDownloadId()));
        if(!soundFile.isFile()) {
            return false;
        }
        Uri uri = SolbenoMediaUtil.getSoundFileURI(activity, soundFile.getAbsolutePath(), item);
        if(uri == null || uri.getPath() == null) {
            return false;
        }
        // Without a contact, the sound becomes the system default for type, and its media row is
        // flagged for that type. Other types get no flag.
        if(who == null) {
            RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
            ContentValues values = new ContentValues();
            switch(type) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    break;
                default:    
            }
            activity.getContentResolver().update(uri, values, null, null);
            return true;
        }
        else {
            ContactAccessor ca = new ContactAccessorNew();    	
            Uri contactData = who.getParcelableExtra("uri");
            ContentValues values = new ContentValues();
            values.put(ca.getCustomRingtoneString(), uri.toString());
            int ret = activity.getContentResolver().update(contactData, values, null, null);
            // Success only when exactly one contact row was updated.
            if(ret == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean setAsWallpaper() {
        Log.d("APPLOG", "id:" + item.getDownloadId());
        boolean success = false;
        Bitmap bmap = BitmapHelper.getLocalBitmap(item.getTitle(), item.getDownloadId(), 1);       
        if(bmap != null) {       	
            try {            	
                WallpaperManager.getInstance(activity.getApplicationContext()).setBitmap(cropWallpaper(bmap));
                success = true;
            } catch (IOException e) {
                ErrorReporter.send(e, "N/A", "N/A", "N/A", ErrorReporter.Severity.ERROR, Main.getApiUrl());
                e.printStackTrace();
            }
        } else {
            Log.d("APPLOG", "SetWallpaper error: Could not load bitmap from SDCard");
        }
        return success;
    }

    private boolean setItem() {
        boolean success = false;
        // Ctypes 4 and 50 are sounds; every other ctype is treated as a wallpaper.
        switch(item.getCtype()) {

            case 4:
            case 50:
                success = setAsRingtone();
                break;
            default:
                success = setAsWallpaper();
                break;
        }
        return success;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean success = setItem();
        Log.i("APPLOG", "SetItem: " + success);
        // The failure message is the default and is replaced only on success.
        message = activity.getString(R.string.operation_failed);

        if (success) {
            Logger logger = ServiceRegistry.getLogger(activity);

            int mStyle = 0;
            // Only wallpapers (ctype 1) log the style from S_WP_C, default 18. Everything else
            // logs 0.
            if (item.getCtype() == 1) {
                mStyle = settings.getInt("S_WP_C", 18);
            }

            Item logItem = item.asLogItem((short) mStyle);

            String item_title = item.getTitle();

            // item type audio or notification?
            if(item.getCtype() == 4 || item.getCtype() == 50) {
                if(type == RingtoneManager.TYPE_RINGTONE) {
                    if(who != null) {
                        action = 3;
                        message = String.format(activity.getString(R.string.x_set_as_contact_ringtone), item_title);
                        logger.installEvent(logItem, InstallType.SET_CONTACT_RINGTONE, null);
                    }
                    else {
                        action = 2;
                        message = String.format(activity.getString(R.string.x_set_as_ringtone), item_title);
                        logger.installEvent(logItem, InstallType.SET_DEFAULT_RINGTONE, null);
                    }
                }
                else if(type == RingtoneManager.TYPE_NOTIFICATION) {
                    action = 4;
                    message = String.format(activity.getString(R.string.x_set_as_notification_sound), item_title);
                    logger.installEvent(logItem, InstallType.SET_NOTIFICATION_SOUND, null);
                }
                else if(type == RingtoneManager.TYPE_ALARM) {
                    action = 5;
                    message = String.format(activity.getString(R.string.x_set_as_alarm_sound), item_title);
                    logger.installEvent(logItem, InstallType.SET_ALARM_SOUND, null);
                }
            }
            else {
                message = String.format(activity.getString(R.string.x_set_as_wallpaper), item_title);
                // subtype is set only for wallpapers; sounds send 0.
                subtype = wpClass;
                action = 1;
                logger.installEvent(logItem, InstallType.SET_WALLPAPER, null);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread. The action report is sent even after a failure, with action 0.
        new ItemActionTask(item.getCtype(), item.getId(), subtype, action, zid, Main.getApiUrl(), settings.getString("S_TOS_VER_ACC", "")).execute();

        Intent intent = new Intent("net.solbeno.android.ACTION_SET_ITEM_COMPLETE");
        intent.putExtra("ctype", item.getCtype());
        intent.putExtra("item_id", item.getId());
        activity.sendBroadcast(intent);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

}
