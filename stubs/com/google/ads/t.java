// Stand-in for the AdMob SDK's obfuscated ad manager "t", written for the Ambassador mediation
// bridge and its Runnables. loadAd() runs a mediation response on a worker thread
// (LoadAdRunnable): a new Ambassador loads the adapter on the main thread while the worker waits
// for its result, then hands it to b on the main thread. It fetches nothing from any server.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class t {
  public final d b;
  /** Held while a finished load is handed on. */
  public final Object e = new Object();

  private final Activity activity;
  private final h config;
  private final ac container;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private volatile Ambassador ambassador;

  public t(Activity activity, h config, ac container, d listener) {
    this.activity = activity;
    this.config = config;
    this.container = container;
    this.b = listener;
  }

  public void loadAd(q response, AdRequest request) {
    new Thread(new LoadAdRunnable(this, response, request)).start();
  }

  public void showInterstitial() {
    ambassador.show();
  }

  public void destroy() {
    if (ambassador != null) {
      ambassador.destroy();
    }
  }

  /** Worker thread: loads the response's adapter through a new Ambassador and waits for it. */
  static void access$1600(t owner, q response, AdRequest request) {
    Ambassador ambassador = new Ambassador(owner, owner.config, owner.container,
        response.adapterClassName, request, response.serverParameters);
    owner.ambassador = ambassador;
    ambassador.loadAd(owner.activity);
    synchronized (ambassador) {
      while (!ambassador.isLoadFinished()) {
        try {
          ambassador.wait();
        } catch (InterruptedException exception) {
          return;
        }
      }
    }
  }

  /** Worker thread, holding e: hands the result of the finished load to b. */
  static void access$1800(t owner) {
    Ambassador ambassador = owner.ambassador;
    boolean received = ambassador.isLoadFinished() && ambassador.isAdReceived();
    if (received && !owner.config.a()) {
      owner.handler.post(new DisplayBannerRunnable(owner, ambassador.getBannerView(),
          owner.container));
    } else {
      owner.handler.post(new AdLoaderDispatch(owner, owner.container, received));
    }
  }

  /** The ad was clicked. */
  void a(Ambassador ambassador, boolean autoRefresh) {
    com.google.ads.util.a.a("Ad clicked: " + ambassador.getAdapterName());
  }

  /** A full-screen ad is shown: refreshing pauses. */
  void a(Ambassador ambassador) {
    handler.post(new StopRefreshRunnable(this));
  }

  /** A refreshed banner view arrived after the load. */
  void a(Ambassador ambassador, View view) {
    handler.post(new DisplayBannerRunnable(this, view, container));
  }

  /** The full-screen ad was dismissed: refreshing resumes. */
  void b(Ambassador ambassador) {
    handler.post(new StartRefreshRunnable(this));
  }

  /** The ad sent the user out of the app. */
  void c(Ambassador ambassador) {
    com.google.ads.util.a.a("Leaving the application: " + ambassador.getAdapterName());
  }
}
