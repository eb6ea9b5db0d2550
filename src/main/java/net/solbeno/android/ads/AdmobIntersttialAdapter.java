/*
 * Wraps an AdMob InterstitialAd behind InterstitialAdapter. initializeSDK() creates the ad with
 * this adapter as its listener and starts loading it. The SDK's receive or fail callback becomes a
 * single onInitialized(true) or onInitialized(false) on the shared listener. display() and
 * destroy() then act on that same ad object.
 */
package net.solbeno.android.ads;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/** Interstitials from AdMob. */
public class AdmobIntersttialAdapter extends InterstitialAdapter implements AdListener {
    private static final String AD_UNIT = "android_interstitial_home";

    private InterstitialAd interstitial;

    public AdmobIntersttialAdapter(Activity activity, OnInitializedListener listener) {
        super(activity, listener);
    }

    @Override
    public void initializeSDK() {
        interstitial = new InterstitialAd(activity, AD_UNIT);
        interstitial.setAdListener(this);
        interstitial.loadAd(new AdRequest());
    }

    @Override
    public void display() {
        interstitial.show();
    }

    @Override
    public void destroy() {
        // The ad exists only after initializeSDK(), so destroy() called before it does nothing.
        if (interstitial != null)
            interstitial.stopLoading();
    }

    @Override
    public void onReceiveAd(Ad ad) {
        listener.onInitialized(true);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        listener.onInitialized(false);
    }
}
