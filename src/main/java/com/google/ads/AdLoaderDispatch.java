package com.google.ads;

/**
 * Wraps owner.b.a(bannerContainer, allowErrorString) as a Runnable. Both arguments are fixed at
 * construction.
 */
final class AdLoaderDispatch implements Runnable {
  final t owner;
  final ac bannerContainer;
  final boolean allowErrorString;

  AdLoaderDispatch(t owner, ac bannerContainer, boolean allowErrorString) {
    this.owner = owner;
    this.bannerContainer = bannerContainer;
    this.allowErrorString = allowErrorString;
  }

  @Override
  public final void run() {
    owner.b.a(bannerContainer, allowErrorString);
  }
}
