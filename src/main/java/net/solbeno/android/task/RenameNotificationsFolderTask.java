package net.solbeno.android.task;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import net.solbeno.android.net.C;
import net.solbeno.android.object.MediaScannerNotifier;
import net.solbeno.android.util.FileHelper;

public class RenameNotificationsFolderTask implements BackgroundTaskRunner.StartupTask {

    HashMap<Integer, HashMap<C.CTYPEKEYS, String>> cTypeInfo;
    protected Context context;
    protected File basedir;

    /**
     * Defaults to the solbeno folder on external storage and the app-wide content type table.
     */
    public RenameNotificationsFolderTask(Context context) {
        this(context, new File(Environment.getExternalStorageDirectory(),"solbeno"), C.CONTENT_TYPES);
    }

    /**
     * @see RenameNotificationsFolderTask#run()
     */
    public RenameNotificationsFolderTask(Context context, File basedir, HashMap<Integer, HashMap<C.CTYPEKEYS, String>> cTypeInfo) {
        this.context = context;
        this.basedir = basedir;
        this.cTypeInfo = cTypeInfo;
    }

    @Override
    public String getStatusText() {
        return "Moving item files";
    }

    /**
     * Moves existing notification sounds from {@code basedir/notification_sounds} to the notification sound path in {@code cTypeInfo}
     */
    @Override
    public void run() {
        // Old directory
        File dir = new File(basedir, "notification_sounds");

        Boolean recurseSuccess = false;

        try{
            // New directory
            File newdir = new File(cTypeInfo.get(Integer.valueOf(50)).get(C.CTYPEKEYS.PATH));

            // mkdir creates only the last level, so the parent must already exist.
            if(!newdir.exists())
                newdir.mkdir();

            // Nothing moves unless the old folder exists and the new path is not a plain file.
            if (dir.isDirectory() && !newdir.isFile()) {
                File [] ns = dir.listFiles();
                File target, src_file;
                for(File file : ns){
                    src_file = file;
                    target = new File(newdir, file.getName());

                    /* if its a file, move it to new location */
                    if(!src_file.isDirectory()){
                        /* if the target file does not exists, lets move it here */
                        if(!target.exists()){
                            src_file.renameTo(target);
                        }
                        /* Target already exists, if identical lets just delete src */
                        else{
                            // A differing file with the same name stays behind in the old folder.
                            if(FileHelper.sha1File(src_file.getAbsolutePath()).equals(FileHelper.sha1File(target.getAbsolutePath()))){
                                Log.d("APPLOG", "File, " + target.toString() + " already existed, deleted file " + src_file.toString() + " instead."); 
                                src_file.delete();
                            }
                        }
                    }
                }
                /* Delete the old folder if all files were moved */
                File[] remaining = dir.listFiles();
                // Any entry left behind sends the whole folder to ns_move_backup instead of
                // deleting it.
                if(remaining.length == 0){
                    recurseSuccess = dir.delete();
                }else{
                    /* rename the folder with the unmoved files to ns_move_backup */
                    dir.renameTo(new File(basedir, "ns_move_backup"));
                }	
            }
        } catch (RuntimeException e) {
            Log.e("APPLOG", "Exception while moving notification sounds from old to new location", e);
        }

        // This is true only when the emptied old folder was deleted. Every other path, including
        // no old folder at all, logs the error.
        if (recurseSuccess) {
            Log.i("APPLOG", "Successfully moved all notification sounds to new location");
        } else {
            Log.e("APPLOG", "Could not move all notification sounds to new location. Failed files are in sdcard/solbeno/ns_move_backup");
        }
    }

    protected void scanFile(File file) {
        try {
            new MediaScannerNotifier(context, file.getAbsolutePath(), null);
        } catch (RuntimeException e) {
            Log.i("APPLOG", "Exception thrown when scanning file " + file.getAbsolutePath(), e);
        }
    }


}
