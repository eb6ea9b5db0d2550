// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationInterstitialAdapter: an adapter
// that loads and shows an interstitial and reports to a MediationInterstitialListener.
package com.google.ads.mediation;

import android.app.Activity;

public interface MediationInterstitialAdapter<A extends NetworkExtras,
    S extends MediationServerParameters> extends MediationAdapter<A, S> {
  void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
      S serverParameters, MediationAdRequest request, A extras);

  void showInterstitial();
}
