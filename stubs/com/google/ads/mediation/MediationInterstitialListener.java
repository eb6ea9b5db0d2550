// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationInterstitialListener: the
// callbacks of an interstitial adapter.
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationInterstitialListener {
  void onDismissScreen(MediationInterstitialAdapter<?, ?> adapter);

  void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter,
      AdRequest.ErrorCode errorCode);

  void onLeaveApplication(MediationInterstitialAdapter<?, ?> adapter);

  void onPresentScreen(MediationInterstitialAdapter<?, ?> adapter);

  void onReceivedAd(MediationInterstitialAdapter<?, ?> adapter);
}
