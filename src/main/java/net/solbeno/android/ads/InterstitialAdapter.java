package net.solbeno.android.ads;

import android.app.Activity;

/**
 * One interstitial ad network. initializeSDK() starts loading an interstitial; the listener then
 * hears, always later and never from within initializeSDK(), whether one is ready to display().
 */
public abstract class InterstitialAdapter {
    public interface OnInitializedListener {
        void onInitialized(boolean initialized);
    }

    protected final Activity activity;
    protected final OnInitializedListener listener;

    public InterstitialAdapter(Activity activity, OnInitializedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public abstract void initializeSDK();

    public abstract void display();

    public abstract void destroy();
}
