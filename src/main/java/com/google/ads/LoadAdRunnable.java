package com.google.ads;

final class LoadAdRunnable implements Runnable {
  final t owner;
  final q response;
  final AdRequest request;

  LoadAdRunnable(t owner, q response, AdRequest request) {
    this.owner = owner;
    this.response = response;
    this.request = request;
  }

  @Override
  public final void run() {
    t.access$1600(owner, response, request);
    // Only the second call holds owner.e; the first runs without that lock.
    synchronized(owner.e) {
      t.access$1800(owner);
    }
  }
}
