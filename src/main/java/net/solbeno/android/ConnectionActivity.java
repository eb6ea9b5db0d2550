package net.solbeno.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

/**
 * Shown while offline or while a connection is pending. It closes itself when ACTION_ONLINE is
 * broadcast.
 */
public class ConnectionActivity extends Activity {
    
    private BroadcastReceiver receiver;
    
    private String TAG = "SOLBENO";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Without the "offline" extra, the pending layout is shown.
        if(getIntent().getBooleanExtra("offline", false))
            setContentView(R.layout.offline_activity);
        else 
            setContentView(R.layout.connection_pending_activity);
        
        IntentFilter f = new IntentFilter();
        f.addAction("net.solbeno.android.ACTION_ONLINE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(receiver, f);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field means the receiver can only be unregistered once.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent ConnectionActivity");
        // A repeat intent can only switch to the offline layout, never back to pending.
        if(intent.getBooleanExtra("offline", false)) {
            setContentView(R.layout.offline_activity);
        }
    }
}
