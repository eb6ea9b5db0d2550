// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationBannerListener: the callbacks of
// a banner adapter.
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationBannerListener {
  void onClick(MediationBannerAdapter<?, ?> adapter);

  void onDismissScreen(MediationBannerAdapter<?, ?> adapter);

  void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, AdRequest.ErrorCode errorCode);

  void onLeaveApplication(MediationBannerAdapter<?, ?> adapter);

  void onPresentScreen(MediationBannerAdapter<?, ?> adapter);

  void onReceivedAd(MediationBannerAdapter<?, ?> adapter);
}
