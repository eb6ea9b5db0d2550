package com.google.ads;

/**
 * DestroyAdapterTask destroys the mediation adapter underneath the ambassador once the
 * ad request was handed to it.
 */
final class DestroyAdapterTask implements Runnable {
  final Ambassador ambassador;

  DestroyAdapterTask(Ambassador ambassador) {
    this.ambassador = ambassador;
  }

  @Override
  public final void run() {
    // An adapter that never received a request is left alone. If destroy() throws, the error is
    // logged and the success message is skipped.
    if (ambassador.isDestroyRequested()) {
      assert ambassador.adapter != null;
      try {
        ambassador.adapter.destroy();
      } catch (Exception exception) {
        com.google.ads.util.a.a("Error while destroying adapter (" + ambassador.getAdapterName() + "):", exception);
        return;
      }
      com.google.ads.util.a.a("Called destroy() for adapter with class: " +
          ambassador.adapter.getClass().getName());
    }
  }
}
