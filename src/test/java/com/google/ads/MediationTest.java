/*
 * Drives a banner load and an interstitial load through t using the Adapter defined here, and
 * checks the order of callbacks in both directions. The test never holds the adapter that t
 * creates from its class name, so the Adapter and the test share state through static fields:
 * Adapter writes calls, bannerListener and adapter, and reads fill. The anonymous d writes into
 * the same calls list, so each assertion compares one interleaved sequence. load resets that
 * state, starts the request and pumps the app until enough entries have arrived.
 */
package com.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solbeno.android.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mediation bridge (Ambassador and its Runnables) driven by the manager stand-in t. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    /**
     * A synchronized list, so an add from any thread and the size check in load's wait loop do not
     * race.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by load before each request; requestBannerAd reads it to choose between onReceivedAd and
     * onFailedToReceiveAd with NO_FILL.
     */
    static boolean fill;
    /**
     * Captured from the latest banner request so the test can fire screen callbacks the way the ad
     * network would.
     */
    static MediationBannerListener bannerListener;
    /**
     * Replaced on every banner request, so it refers to the latest Adapter, whose view is compared
     * with what d was shown.
     */
    static Adapter adapter;

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppDriver app = new AppDriver();
    /**
     * d's callbacks record true only when the bridge hands back this same object, compared by
     * identity.
     */
    ac container = new ac();
    /**
     * Holds the view that d was given, for the assertSame against the adapter's view.
     */
    final View[] shown = new View[1];

    /** The manager's ad: records what the bridge hands on. */
    d ad = new d() {
        // Records whether a load succeeded; a no-fill banner shows up as "ad true received false".
        public void a(ac c, boolean received) {
            calls.add("ad " + (c == container) + " received " + received);
        }

        public void a(View view, ac c, boolean show) {
            shown[0] = view;
            calls.add("banner shown " + (c == container));
        }

        public void r() {
            calls.add("refresh on");
        }

        // The test expects presenting a screen to reach s and dismissing it to reach r, so the
        // sequence reads refresh off, then refresh on.
        public void s() {
            calls.add("refresh off");
        }
    };

    public static class Params extends MediationServerParameters {
        String unit;

        @Override
        public void load(Map<String, String> parameters) {
            // If the unit key is missing, unit stays null, and that null would appear in the
            // recorded banner entry.
            unit = parameters.get("unit");
        }
    }

    /** A mediation adapter for an ad network that fills or not as the test says. */
    public static class Adapter implements MediationBannerAdapter<NetworkExtras, Params>,
            MediationInterstitialAdapter<NetworkExtras, Params> {
        View view;

        public void requestBannerAd(MediationBannerListener listener, Activity activity, Params p, AdSize size,
                MediationAdRequest request, NetworkExtras extras) {
            // The expected strings show AdSize.BANNER printed as 320x50.
            calls.add("banner " + p.unit + " " + size);
            view = new View(activity);
            bannerListener = listener;
            adapter = this;
            if (fill) {
                listener.onReceivedAd(this);
            } else {
                listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
            }
        }

        public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, Params p,
                MediationAdRequest request, NetworkExtras extras) {
            calls.add("interstitial " + p.unit);
            // Always fills, so the interstitial test has no failure path.
            listener.onReceivedAd(this);
        }

        public View getBannerView() {
            return view;
        }

        public void showInterstitial() {
            calls.add("show");
        }

        public void destroy() {
            calls.add("destroy");
        }

        public Class<NetworkExtras> getAdditionalParametersType() {
            return null;
        }

        public Class<Params> getServerParametersType() {
            return Params.class;
        }
    }

    /**
     * Builds a fresh t and asks it to load this class's Adapter by name with unit=home. It then
     * settles the app in 100 ms slices, up to 100 times (about 10 s), until calls holds
     * expectedCalls entries. If that count is never reached, it returns anyway, and the assertions
     * report whatever did arrive.
     */
    private t load(boolean interstitial, boolean fill, int expectedCalls) throws InterruptedException {
        calls.clear();
        MediationTest.fill = fill;
        t manager = new t(activity, new h(interstitial, AdSize.BANNER), container, ad);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("unit", "home");
        manager.loadAd(new q(Adapter.class.getName(), parameters), new AdRequest());
        for (int i = 0; i < 100 && calls.size() < expectedCalls; i++) {
            app.settle(100);
        }
        return manager;
    }

    @Test
    public void aBannerLoadReachesTheAdapterAndItsCallbacksReachTheManager() throws Exception {
        t manager = load(false, true, 2);
        assertEquals("[banner home 320x50, banner shown true]", calls.toString());
        assertSame(adapter.view, shown[0]);
        // The screen opens and closes as the network would report it; together with destroy, these
        // calls add three entries after the first two.
        bannerListener.onPresentScreen(adapter);
        bannerListener.onDismissScreen(adapter);
        manager.destroy();
        app.settle();
        assertEquals("[banner home 320x50, banner shown true, refresh off, refresh on, destroy]", calls.toString());

        // A second load without fill: the manager is told received false instead of being shown a
        // banner.
        load(false, false, 2);
        assertEquals("[banner home 320x50, ad true received false]", calls.toString());
    }

    @Test
    public void anInterstitialIsLoadedAndShown() throws Exception {
        t manager = load(true, true, 2);
        // showInterstitial is called only after load has seen both the request and the received
        // callback.
        manager.showInterstitial();
        app.settle();
        assertEquals("[interstitial home, ad true received true, show]", calls.toString());
    }
}
