// Stand-in for the AdMob SDK's com.google.ads.AdListener: the callbacks of an AdView or
// InterstitialAd load (the stand-in ads fail, unless standin.adfill names "admob").
package com.google.ads;

public interface AdListener {
  void onReceiveAd(Ad ad);

  void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);
}
