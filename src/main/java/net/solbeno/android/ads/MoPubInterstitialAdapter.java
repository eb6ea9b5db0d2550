/*
 * Wraps a MoPubInterstitial behind InterstitialAdapter. initializeSDK() creates it with this
 * adapter as its listener and starts the load. MoPub's loaded or failed callback becomes
 * onInitialized(true) or onInitialized(false). display() shows that same object and destroy()
 * releases it.
 */
package net.solbeno.android.ads;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;

/** Interstitials from MoPub. */
public class MoPubInterstitialAdapter extends InterstitialAdapter
        implements MoPubInterstitial.InterstitialAdListener {
    private static final String AD_UNIT = "android_interstitial_home";

    private MoPubInterstitial interstitial;

    public MoPubInterstitialAdapter(Activity activity, OnInitializedListener listener) {
        super(activity, listener);
    }

    @Override
    public void initializeSDK() {
        interstitial = new MoPubInterstitial(activity, AD_UNIT);
        interstitial.setInterstitialAdListener(this);
        interstitial.load();
    }

    @Override
    public void display() {
        interstitial.show();
    }

    @Override
    public void destroy() {
        // This is null until initializeSDK() runs, so destroy() called before it is a no-op.
        if (interstitial != null)
            interstitial.destroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        listener.onInitialized(true);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial) {
        listener.onInitialized(false);
    }
}
