package com.google.ads;

import com.google.ads.mediation.MediationInterstitialAdapter;

/**
 * This is a runnable which, when executed, tells the adapter to show an interstitial
 * ad.
 */
final class ShowInterstitialTask implements Runnable {
  final Ambassador ambassador;
  final MediationInterstitialAdapter interstitialAdapter;

  ShowInterstitialTask(Ambassador ambassador, MediationInterstitialAdapter interstitialAdapter) {
    this.ambassador = ambassador;
    this.interstitialAdapter = interstitialAdapter;
  }

  @Override
  public final void run() {
    // Adapter exceptions are caught so they do not escape a runnable running on the main looper.
    // They are only logged.
    try {
      interstitialAdapter.showInterstitial();
    } catch (Exception exception) {
      com.google.ads.util.a.a("Error while telling adapter (" + ambassador.getAdapterName() + ") ad to show " +
              "interstitial: ",
          exception);
    }
  }
}
