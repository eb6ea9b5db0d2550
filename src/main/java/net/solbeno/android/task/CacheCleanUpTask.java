package net.solbeno.android.task;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import net.solbeno.android.object.Pair;
import net.solbeno.android.object.SDCache;

public class CacheCleanUpTask implements BackgroundTaskRunner.StartupTask {

    protected Context context;

    public CacheCleanUpTask(Context context) {
        this.context = context;
    }

    @Override
    public String getStatusText() {
        return "Running cache directory clean up";
    }

    @Override
    public void run() {
        // Any failure, including an unreadable storage listing, is printed and swallowed so the
        // remaining startup tasks still run.
        try{
            File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/cache");
            if(cacheDir != null && cacheDir.isDirectory()){
                int dir_count = SDCache.countDir(cacheDir);
                File[] cache_dir_list = cacheDir.listFiles();       	
                File [] dirs_deleted = new File[cache_dir_list.length];	
                int deleted_count = 0;

                //If there are folders in the cache remove them
                if(dir_count > 0){
                    // Stops once deleted_count reaches 100. The count grows by whatever
                    // SDCache.countDeleteDir returns for the running total passed in.
                    for(int i=0; i<cache_dir_list.length && deleted_count < 100; i++){	
                        if(cache_dir_list[i].isDirectory()){		
                            dirs_deleted[i] = cache_dir_list[i];			
                            deleted_count += SDCache.countDeleteDir(new File(dirs_deleted[i].getAbsolutePath()), deleted_count);	
                        }
                    }
                }

                /* Now checking the cache file count and deleting files if needed*/
                String[] f = cacheDir.list();	
                int number_of_files = f.length;	

                // Files are pruned only if the folder pass deleted fewer than 100 and at least 100
                // entries remain.
                if(deleted_count < 100 && number_of_files >= 100){
                    Pair[] pairs = new Pair[number_of_files];
                    File[] files = cacheDir.listFiles();
                    for(int i = 0; i < number_of_files; i++){
                        pairs[i] = new Pair(files[i]);
                    }

                    Arrays.sort(pairs);
                    // Aims to leave 200 entries, deleting at most 100 per run. 350 entries gives
                    // 150, capped to 100; 150 entries gives -50, so nothing is deleted.
                    int files_to_delete = cacheDir.listFiles().length - 200;

                    if(files_to_delete > 100){
                        for(int i=0; i<100; i++){
                            pairs[i].f.delete();
                        }
                    }else{
                        for(int i=0; i<files_to_delete; i++){
                            pairs[i].f.delete();
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }	
    }
}
