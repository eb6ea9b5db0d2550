package com.google.ads;

import android.view.View;

/**
 * Wraps owner.b.a(adView, bannerContainer, true). The third argument is always true here.
 */
final class DisplayBannerRunnable implements Runnable {
  final t owner;
  final View adView;
  final ac bannerContainer;

  DisplayBannerRunnable(t owner, View adView, ac bannerContainer) {
    this.owner = owner;
    this.adView = adView;
    this.bannerContainer = bannerContainer;
  }

  @Override
  public final void run() {
    owner.b.a(adView, bannerContainer, true);
  }
}
