// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationBannerAdapter: an adapter that
// loads a banner and reports to a MediationBannerListener.
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

public interface MediationBannerAdapter<A extends NetworkExtras, S extends MediationServerParameters>
    extends MediationAdapter<A, S> {
  View getBannerView();

  void requestBannerAd(MediationBannerListener listener, Activity activity, S serverParameters,
      AdSize adSize, MediationAdRequest request, A extras);
}
