/*
 * Shows a given view while the device is offline and hides it once a connectivity change reports a
 * connected active network, then broadcasts an online intent. The constructor starts the view's
 * background animation once, 100 ms later, on a timer thread that cancels itself after that single
 * run.
 */
package net.solbeno.android.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionReceiver extends BroadcastReceiver{
    private View view;

    public ConnectionReceiver(View v) {
        view = v;
        
        final Timer t = new Timer(false);
        TimerTask animationStartTask = new TimerTask() {
			@Override
			public void run() {
				((AnimationDrawable)view.getBackground()).start();				
				t.cancel();
			}
        };        
        t.schedule(animationStartTask, 100);
    }

    private void updateView(boolean connected) {
        if (connected) {
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. Without a ConnectivityManager or an active network, connected
        // stays false, so the view is shown and nothing is broadcast.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
           boolean connected = false;
           
           if(cm!=null) {
               NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
               if(activeNetworkInfo != null)
                   connected = cm.getActiveNetworkInfo().isConnected();
           }
	        
	        updateView(connected);
	        if (connected) {
	            context.sendBroadcast(new Intent("net.solbeno.android.ACTION_ONLINE"));
	        }
        }
    }
}
