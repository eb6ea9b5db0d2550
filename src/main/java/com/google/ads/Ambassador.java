package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationAdapter;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * This class communicates with the mediation adapter it wraps,
 * and acts as a bridge for it to communicate with the SDK.
 */
public class Ambassador implements MediationBannerListener, MediationInterstitialListener {

  private ac adContainer;

  // The view returned by adapter.getBannerView();
  private View bannerView;

  // Whether a finishLoad() is called by the Ambassador.
  private boolean loadDone;

  // Whether an ad is received from the ad server.
  private boolean adReceived;

  private t adManager;

  // Whether the load is an auto-refresh.
  private boolean autoRefresh;

  /**
   * Package-visible so DestroyAdapterTask can read it. It is written under this object's lock by
   * setAdapter().
   */
  MediationAdapter<?, ?> adapter;

  // Whether loadAd() has been called on the current instance.
  private boolean loadStarted;

  // Whether the ad request was handed to the adapter; the adapter is only destroyed once this is
  // set.
  private boolean destroyRequested;

  // Handler used to run the adapter load, destroy and show tasks on the main thread.
  private Handler handler;

  private h adConfig;

  private String adapterClassName;
  private AdRequest adRequest;
  private HashMap<String, String> serverParameters;

  public Ambassador(t adManager, h adConfig, ac adContainer,
      String adapterClassName, AdRequest adRequest, HashMap<String, String> serverParameters) {
    this.adContainer = adContainer;
    this.loadDone = false;
    this.adReceived = false;
    this.adManager = adManager;
    this.autoRefresh = false;
    this.adapter = null;
    this.loadStarted = false;
    this.destroyRequested = false;
    this.bannerView = null;

    // Bound to the main looper, so the load, destroy and show tasks always run on that thread, in
    // the order they were posted, whatever thread calls in.
    this.handler = new Handler(Looper.getMainLooper());

    this.adConfig = adConfig;
    this.adapterClassName = adapterClassName;
    this.adRequest = adRequest;
    this.serverParameters = serverParameters;
  }

  /**
   * Sets the adapter object.
   */
  private void setAdapter(MediationAdapter<?, ?> adapter) {
    synchronized (this) {
      this.adapter = adapter;
    }
  }

  /**
   * Finishes loading the adapter and wakes up any thread waiting on this ambassador.
   */
  private void finishLoad(boolean adReceived) {
    // notify() needs this object's monitor. loadDone is set before notify() so a woken waiter sees
    // the load as finished. Only one waiting thread is woken.
    synchronized (this) {
      this.adReceived = adReceived;
      loadDone = true;
      notify();
    }
  }

  /** Returns the ad container. */
  public final ac getAdContainer() {
    return adContainer;
  }

  /**
   * Loads an ad from the adapter.
   */
  public final void loadAd(Activity activity) {
    // Each instance loads once. loadStarted guards against a second call when assertions are
    // enabled.
    synchronized (this) {
      assert !loadStarted;
      loadStarted = true;
      handler.post(new AdapterLoadTask(this, activity, adapterClassName, adRequest,
          serverParameters));
    }
  }

  /**
   * Posts a request to destroy the adapter. This method shouldn't be called before loadAd().
   */
  public final void destroy() {
    // This is posted to the same main-thread queue after loadAd()'s task. By the time it runs, the
    // load task has already decided whether destroyRequested is set.
    synchronized (this) {
      assert loadStarted;
      handler.post(new DestroyAdapterTask(this));
    }
  }

  /**
   * Marks that the ad request was handed to the adapter, so that the adapter can be destroyed
   * later.
   */
  public final void markDestroyRequested() {
    synchronized (this) {
      this.destroyRequested = true;
    }
  }

  public final boolean isDestroyRequested() {
    synchronized (this) {
      return destroyRequested;
    }
  }

  /** Returns whether this load is done. */
  public final boolean isLoadFinished() {
    synchronized (this) {
      return loadDone;
    }
  }

  /**
   * Returns whether this load resulted in an ad. Should only be called after load is finished.
   */
  public final boolean isAdReceived() {
    synchronized (this) {
      // Calling isLoadFinished() here is fine because Java monitors are reentrant.
      assert isLoadFinished();
      return adReceived;
    }
  }

  /**
   * Returns the banner view of the adapter. Should only be called after the load is
   * finished and an ad was received.
   */
  public final View getBannerView() {
    synchronized (this) {
      assert isLoadFinished();
      assert isAdReceived();
      assert bannerView != null;
      return bannerView;
    }
  }

  /**
   * Show an interstitial for the adapter. Should only be called for an interstitial ad.
   */
  public final void show() {
    synchronized (this) {
      // The cast runs here on the calling thread. An adapter that is not an interstitial adapter
      // is caught below, and nothing is posted.
      assert adConfig.a();
      try {
        handler.post(new ShowInterstitialTask(this, (MediationInterstitialAdapter) this.adapter));
      } catch (ClassCastException e) {
        com.google.ads.util.a.a("In Ambassador.show(): ambassador.adapter does not implement the "
            + "MediationInterstitialAdapter interface.", e);
        return;
      }
    }
  }

  /**
   * Returns the class name of the adapter, or "adapter was not created." if adapter was
   * not created.
   */
  public final String getAdapterName() {
    synchronized (this) {
      // The fallback text contains literal double quotes.
      return (adapter != null) ? adapter.getClass().getName() : "\"adapter was not created.\"";
    }
  }

  //------------------Listener methods for banner and interstitial------------------//
  @Override
  public void onClick(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      assert isLoadFinished();
      adManager.a(this, autoRefresh);
    }
  }

  @Override
  public void onDismissScreen(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      adManager.b(this);
    }
  }

  @Override
  public void onDismissScreen(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      adManager.b(this);
    }
  }

  @Override
  public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter,
      AdRequest.ErrorCode errorCode) {
    synchronized (this) {
      assert (adapter == this.adapter);
      com.google.ads.util.a.a("Mediation adapter " + adapter.getClass().getName() +
          " failed to receive ad with error code: " + errorCode);
      // A failure after the load has finished is only logged. The load result never changes once
      // set.
      if (!isLoadFinished()) {
        finishLoad(false);
      }
    }
  }

  @Override
  public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter,
      AdRequest.ErrorCode errorCode) {
    synchronized (this) {
      assert (adapter == this.adapter);
      com.google.ads.util.a.a("Mediation adapter " + adapter.getClass().getName() +
          " failed to receive ad with error code: " + errorCode);
      if (isLoadFinished()) {
        com.google.ads.util.a.b("Got an onFailedToReceiveAd() callback after loadAdTask is done from an " +
            "interstitial adapter.  Ignoring callback.");
      } else {
        finishLoad(false);
      }
    }
  }

  @Override
  public void onLeaveApplication(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      adManager.c(this);
    }
  }

  @Override
  public void onLeaveApplication(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      adManager.c(this);
    }
  }

  @Override
  public void onPresentScreen(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      adManager.a(this);
    }
  }

  @Override
  public void onPresentScreen(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      adManager.a(this);
    }
  }

  @Override
  public void onReceivedAd(MediationBannerAdapter<?, ?> adapter) {
    synchronized (this) {
      assert (adapter == this.adapter);
      try {
        // getBannerView() is called while holding this lock. An exception from it ends an
        // unfinished load as failed; after the load it is only logged.
        bannerView = adapter.getBannerView();
      } catch (Exception exception) {
        com.google.ads.util.a.a("Error while getting banner View from adapter (" + getAdapterName() + "): ",
                exception);
        if (!isLoadFinished()) {
          finishLoad(false);
        }
        return;
      }

      // The first ad finishes the load. Any later ad from the same banner adapter is treated as an
      // auto-refresh, and its new view goes straight to adManager.
      if (isLoadFinished()) {
        autoRefresh = true;
        adManager.a(this, getBannerView());
      } else {
        autoRefresh = false;
        finishLoad(true);
      }
    }
  }

  @Override
  public void onReceivedAd(MediationInterstitialAdapter<?, ?> adapter) {
    synchronized (this) {
      assert (adapter == this.adapter);
      // An interstitial adapter gets exactly one result. Later success callbacks are dropped.
      if (isLoadFinished()) {
        com.google.ads.util.a.b("Got an onReceivedAd() callback after loadAdTask is done from an " +
                "interstitial adapter. Ignoring callback.");
      } else {
        autoRefresh = false;
        finishLoad(true);
      }
    }
  }

  /**
   * Runs on the main thread through the handler. Any failure ends the load with finishLoad(false):
   * a missing class, a wrong interface, a collected Activity or a throwing adapter call.
   */
  private static final class AdapterLoadTask implements Runnable {
    private String adapterClassName;
    private WeakReference<Activity> activityRef;
    private Ambassador ambassador;
    private AdRequest adRequest;
    private HashMap<String, String> serverParameters;

    public AdapterLoadTask(Ambassador ambassador, Activity activity, String adapterClassName,
        AdRequest adRequest, HashMap<String, String> serverParameters) {
      this.ambassador = ambassador;
      this.adapterClassName = adapterClassName;
      // Held weakly so the queued task does not keep the Activity alive. If it is collected before
      // run(), the load fails.
      this.activityRef = new WeakReference<Activity>(activity);
      this.adRequest = adRequest;
      this.serverParameters = serverParameters;
    }

    @Override
    public final void run() {
      try {
        com.google.ads.util.a.a("Trying to instantiate: " + adapterClassName);
        Object object = Class.forName(adapterClassName).newInstance();
        if (!(object instanceof MediationAdapter<?, ?>)) {
          throw new AdapterException("Adapter class " + adapterClassName + " does not implement " +
              "the MediationAdapter<?,?> interface.");
        }
        MediationAdapter<?, ?> mediationAdapter = (MediationAdapter<?, ?>) object;
        Activity activity = activityRef.get();
        if (activity == null) {
          throw new AdapterException("Activity became null while trying to instantiate adapter.");
        }
        // Set before the request so that callbacks fired during requestBannerAd() or
        // requestInterstitialAd() pass the adapter == this.adapter check. If a later step throws,
        // the adapter stays set but destroyRequested is never set, so it is not destroyed.
        ambassador.setAdapter(mediationAdapter);

        // Extract the server parameters.
        MediationServerParameters mSP = null;
        Class<? extends MediationServerParameters> serverParametersType =
                mediationAdapter.getServerParametersType();
        // An adapter with no server parameters type receives null.
        if (serverParametersType != null) {
          mSP = serverParametersType.newInstance();
          mSP.load(serverParameters);
        }

        // Extract the network extras.
        NetworkExtras networkExtras = null;
        Class<? extends NetworkExtras> additionalParametersClass =
                mediationAdapter.getAdditionalParametersType();
        // Left null when the adapter declares no extras type.
        if (additionalParametersClass != null) {
          networkExtras = adRequest.getNetworkExtras(additionalParametersClass);
        }

        // get user provided data from AdRequests.
        MediationAdRequest mAdRequest = new MediationAdRequest(adRequest, activity);

        // When adConfig.a() is true the adapter must implement MediationInterstitialAdapter;
        // otherwise it must implement MediationBannerAdapter.
        if (ambassador.adConfig.a()) {
          if (!(mediationAdapter instanceof MediationInterstitialAdapter)) {
            throw new AdapterException("Adapter " + adapterClassName + " doesn't support the "
                + "MediationInterstitialAdapter" + " interface.");
          }

          MediationInterstitialAdapter interstitialAdapter =
                  (MediationInterstitialAdapter<?, ?>) mediationAdapter;
          interstitialAdapter
              .requestInterstitialAd(ambassador, activity,
                  mSP, mAdRequest,
                  networkExtras);
        } else {
          if (!(mediationAdapter instanceof MediationBannerAdapter)) {
            throw new AdapterException("Adapter " + adapterClassName + " doesn't support the " +
                "MediationBannerAdapter interface");
          }

          MediationBannerAdapter bannerAdapter = (MediationBannerAdapter)
              mediationAdapter;
          bannerAdapter.requestBannerAd(ambassador, activity,
              mSP, ambassador.adConfig.b(),
              mAdRequest, networkExtras);
        }

        // Reached only when no exception was thrown: the ad request was handed to the adapter.
        ambassador.markDestroyRequested();
      } catch (Exception exception) {
        com.google.ads.util.a.a("Error while creating adapter and loading ad from ad network:", exception);
        ambassador.finishLoad(false);
      }
    }

    private static final class AdapterException extends Exception {

      public AdapterException(String description) {
        super(description);
      }

    }
  }
}
