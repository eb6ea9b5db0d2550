/*
 * Works through an ordered list of interstitial SDK keys, starting one adapter at a time and
 * moving to the next whenever that adapter reports failure through onInitialized, until one
 * succeeds or the list runs out. prepareAd starts the chain. displayAd shows a ready ad and then
 * resetAdLoader records the time and rewinds to the first key. Only the keys admob and mopub map
 * to adapters in getProvider.
 */
package net.solbeno.android.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import net.solbeno.android.ads.AdmobIntersttialAdapter;
import net.solbeno.android.ads.InterstitialAdapter;
import net.solbeno.android.ads.MoPubInterstitialAdapter;

public class InterstitialAdLoader implements InterstitialAdapter.OnInitializedListener {

    protected String[] sProviders;
    protected SharedPreferences settings;
    protected InterstitialAdapter currentProvider;
    protected Activity activity;

    /**
     * Index of the next key to try in sProviders; once it reaches the length, nothing more loads
     * until resetAdLoader.
     */
    private int nextSDK = 0;
    protected boolean adReady = false;

    private boolean loadNextSDK = true;
    private boolean shownGreystripe = false;

    public void setAdReady(boolean status){
    	this.adReady = status;
    }
    public InterstitialAdLoader(Activity activity, String[] sProviders) {
        this.activity = activity;
        this.sProviders = sProviders;
        this.settings = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Requires that an earlier prepareAd created a provider.
     */
    public void destroy() {
        currentProvider.destroy();
    }

    public boolean displayAd() {
    	Log.d("SOLBENO", "displayAd()"+getCurrentProvider().getClass().getSimpleName());

        if (adReady == true) {
	    	getCurrentProvider().display();
	        Log.d("SOLBENO", "Ad ready");
    		resetAdLoader();
	        return true;
        } else {
 	        return false;
        }
    }

    public InterstitialAdapter getCurrentProvider() {
        return currentProvider;
    }

    protected InterstitialAdapter getProvider(String sdk) {
        InterstitialAdapter Provider = null;

        if(sdk.equals("admob")) {
            Provider = new AdmobIntersttialAdapter(activity, this);
        } else if (sdk.equals("mopub")) {
            Provider = new MoPubInterstitialAdapter(activity, this);
        }

        return Provider;
    }

    /**
     * Does nothing when the list is used up or a provider has succeeded. E.g. with mopub and
     * admob: prepareAd starts mopub and sets nextSDK to 1, a failed callback starts admob and sets
     * it to 2, and a second failure ends the chain.
     */
    protected void intitializeNextProvider() {
        if (nextSDK < sProviders.length) {
            Log.d("SOLBENO", "Initialize next provider");
        	if (loadNextSDK) {
	            currentProvider = getProvider(sProviders[nextSDK]);
	            
	            Log.d("SOLBENO", nextSDK+" - intitialeNextProvider(): "+getCurrentProvider().getClass().getSimpleName());
	            Log.d("SOLBENO", "nextSDK < sProviders.length - "+nextSDK);
	            getCurrentProvider().initializeSDK();
	            nextSDK++;
        	}
        }
    }

    public boolean isAdReady() {
		return adReady;
	}

	@Override
    public void onInitialized(boolean initialized) {
    	Log.d("SOLBENO", "onInitialized( "+initialized+")");
        if (initialized) {
            // No need to go to next provider if current succeeded
            this.adReady = true;
        	Log.d("SOLBENO", "onInitialized ready? "+this.adReady);
            loadNextSDK = false;        	
        } else {
            loadNextSDK = true;
            intitializeNextProvider();
        }
    }

    public void prepareAd() {
    	Log.d("SOLBENO", "Prepare ad");
        if (!adReady)
            intitializeNextProvider();
    }
    
    public void resetAdLoader() {
    	Log.d("SOLBENO", "Resetting AdLoader");
        long time = System.currentTimeMillis();
        // Stores the time in seconds, not milliseconds, under S_AD_INT_TIMESTAMP; commit writes it
        // synchronously.
        settings.edit().putLong("S_AD_INT_TIMESTAMP", (time/1000l)).commit();
        adReady = false;
        nextSDK = 0;
        loadNextSDK = true;
    }
    
    public void setCurrentProvider(InterstitialAdapter provider) {
    	this.currentProvider = provider;
    }
}
