package com.google.ads;

/**
 * Runnable wrapper that calls owner.b.s() when run.
 */
final class StopRefreshRunnable implements Runnable {
  final t owner;

  StopRefreshRunnable(t owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.b.s();
  }
}
