package com.google.ads;

/**
 * Runnable wrapper that calls owner.b.r() when run.
 */
final class StartRefreshRunnable implements Runnable {
  final t owner;

  StartRefreshRunnable(t owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.b.r();
  }
}
