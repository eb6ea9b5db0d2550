/*
 * The first updateAd() creates the banner view for the configured network, by inflating its
 * ViewStub or finding the view already inflated. After that, each call loads a fresh ad with the
 * given keywords unless the previous load is too recent. adUnits() and newAdRequest() are static
 * helpers that the in-list ads use too. destroy() releases whichever view was created.
 */
package net.solbeno.android.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

import net.solbeno.android.R;

/**
 * Shows a banner in the activity's ad area (layout ad_stubs, included in its content view), from
 * the network the startup answer names in S_AD_SRC ("admob" or "mopub"; any other shows nothing).
 * updateAd() reloads it at most once every S_AD_RE_INT seconds.
 */
public class AdHelper {
    /** Ad units by ctype (1 wallpaper, 4 ringtone, 50 notification sound). */
    public static final Map<Integer, String> AD_UNITS_BROWSE_BOTTOM = adUnits("android_320x50_fixed_browse_");
    public static final Map<Integer, String> AD_UNITS_SEARCH_BOTTOM = adUnits("android_320x50_fixed_search_");
    public static final Map<Integer, String> AD_UNITS_DL_BOTTOM = adUnits("android_320x50_fixed_dl_");
    public static final Map<Integer, String> AD_UNITS_FAV_BOTTOM = adUnits("android_320x50_fixed_fav_");
    public static final Map<Integer, String> AD_UNITS_ON_ITEM_PAGE = adUnits("android_320x50_fixed_item_");

    private final Activity activity;
    private final String adUnit;
    private AdView adView;
    private MoPubView moPubView;
    private long lastLoad = 0;

    /** adUnit may be null: then no ad is shown. */
    public AdHelper(Activity activity, String adUnit) {
        this.activity = activity;
        this.adUnit = adUnit;
    }

    /**
     * Maps each ctype to the prefix plus a short suffix; for example, prefix
     * "android_320x50_fixed_dl_" with ctype 4 gives "android_320x50_fixed_dl_rt".
     */
    public static Map<Integer, String> adUnits(String prefix) {
        Map<Integer, String> units = new HashMap<Integer, String>();
        units.put(1, prefix + "wp");
        units.put(4, prefix + "rt");
        units.put(50, prefix + "ns");
        return units;
    }

    /** An ad request targeting the space separated keywords (null or "" for none). */
    public static AdRequest newAdRequest(String keywords) {
        AdRequest request = new AdRequest();
        if (keywords != null) {
            // Trimming first keeps leading whitespace from producing an empty first token; for
            // example, "  pop  rock " gives "pop" and "rock".
            for (String keyword : keywords.trim().split("\\s+")) {
                if (keyword.length() > 0)
                    request.addKeyword(keyword);
            }
        }
        return request;
    }

    public void updateAd(SharedPreferences settings, String keywords) {
        if (adUnit == null)
            return;
        long now = System.currentTimeMillis();
        // A lastLoad of 0 means nothing has loaded yet. With S_AD_RE_INT at 30, a call 12 s after
        // the last load returns here (12000 < 30000). A missing setting reads as 0 and never
        // throttles. The 1000L keeps the product in long.
        if (lastLoad != 0 && now - lastLoad < settings.getInt("S_AD_RE_INT", 0) * 1000L)
            return;
        // The view is created only once. If creation fails, lastLoad stays unchanged, so the next
        // call tries again.
        if (adView == null && moPubView == null && !createAdView(settings.getString("S_AD_SRC", "")))
            return;
        lastLoad = now;
        Log.d("SOLBENO", "updateAd(" + adUnit + ", " + keywords + ")");
        if (adView != null) {
            adView.loadAd(newAdRequest(keywords));
        } else {
            // MoPub takes the keyword string as it is, while AdMob gets it split into single
            // keywords by newAdRequest().
            moPubView.setKeywords(keywords);
            moPubView.loadAd();
        }
    }

    private boolean createAdView(String source) {
        if (source.equals("admob")) {
            ViewGroup container = (ViewGroup) inflateStub(R.id.admob_stub, R.id.admob);
            if (container == null)
                return false;
            adView = new AdView(activity, AdSize.BANNER, adUnit);
            container.addView(adView);
        } else if (source.equals("mopub")) {
            View container = inflateStub(R.id.mopub_stub, R.id.mopub);
            if (container == null)
                return false;
            // The mopub layout already contains the MoPubView, so only its ad unit is set here.
            moPubView = (MoPubView) container.findViewById(R.id.mopub_view);
            moPubView.setAdUnitId(adUnit);
        } else {
            Log.d("SOLBENO", "No banner for ad source '" + source + "'");
            return false;
        }
        return true;
    }

    private View inflateStub(int stubId, int inflatedId) {
        ViewStub stub = (ViewStub) activity.findViewById(stubId);
        // A ViewStub can inflate only once and then leaves the hierarchy. A null stub therefore
        // means it was inflated earlier, and the inflated view is looked up by its own id instead.
        // The result is null if neither view exists.
        return stub != null ? stub.inflate() : activity.findViewById(inflatedId);
    }

    public void destroy() {
        if (adView != null)
            adView.destroy();
        if (moPubView != null)
            moPubView.destroy();
    }
}
