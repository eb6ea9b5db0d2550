package net.solbeno.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTaskRunner extends AsyncTask<Void, String, Void> {

    public interface StartupTask extends Runnable {
        public String getStatusText();

        @Override
        public void run();
    }

    /* tasks must be added in order of precedence */
    protected List<StartupTask> tasks = new ArrayList<StartupTask>();

    protected Context context;

    public BackgroundTaskRunner(Context context) {
        this.context = context;
    }

    public void addTask(StartupTask task) {
        tasks.add(task);
    }

    /**
     * Runs each task in insertion order on one background thread. A RuntimeException is logged and
     * the next task still runs.
     */
    @Override
    protected Void doInBackground(Void... params) {
        for (StartupTask task : tasks) {
            try {
                // Status is published before run() so the UI shows the task in progress.
                this.publishProgress(task.getStatusText());
                task.run();
                Log.i("APPLOG", "Task " + task.getClass().getCanonicalName() + " was executed");
            } catch (RuntimeException e) {
                Log.e("APPLOG", "Task " + task.getClass().getCanonicalName() + " threw a runtime exception", e);
            }
        }
        return null;
    }
}
