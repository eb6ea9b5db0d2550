package net.solbeno.android.task;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class StartupTaskRunner extends BackgroundTaskRunner {

    /**
     * Shadows the superclass context field; both hold the same Context.
     */
    protected Context context;
    protected TextView statusView;
    protected View startupOverlay;

    public StartupTaskRunner(Context context, TextView statusView, View startupOverlay) {
        super(context);
        this.statusView = statusView;
        this.startupOverlay = startupOverlay;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs after every task, so the overlay hides only once all startup work is finished.
        startupOverlay.setVisibility(View.GONE);
        Intent intent = new Intent("net.solbeno.android.ACTION_CHECK_MOTD");
        context.sendBroadcast(intent);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Shows the status text published before each task.
        if (values.length > 0)
            statusView.setText(values[0]);
    }

}
