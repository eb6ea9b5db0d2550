package net.solbeno.android.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Map;

import net.solbeno.android.util.AdHelper;
import net.solbeno.android.util.SharedPreferencesCompat;

/**
 * The row of an in-list ad: an AdMob banner of the size the server asked for. The first
 * S_DFP_COUNT ads of a list use the direct DFP unit, the later ones the list's own unit. A failed
 * ad hides its row and sets S_ADS_IL_F, which the next searches send to the server as
 * il_ads_failed.
 */
public class ListAdHelper implements AdListener {
    /** Ad units by ctype; only browse lists get in-list ads. */
    public static final Map<Integer, String> AD_UNITS_BROWSE_IN_LISTS = AdHelper.adUnits("android_inlist_browse_");

    /** In-list ads loaded since the current list was created. */
    private static int shownAds = 0;

    private final Activity activity;
    private final String adUnit;
    private final String directAdUnit;
    private final AdSize adSize;
    private final FrameLayout container;
    private SharedPreferences settings;
    private AdView adView;

    /** adUnit may be null: then the row stays empty. */
    public ListAdHelper(Activity activity, String adUnit, String directAdUnit, SolbenoAd ad,
            AdSize adSize) {
        this.activity = activity;
        this.adUnit = adUnit;
        this.directAdUnit = directAdUnit;
        this.adSize = adSize;
        container = new FrameLayout(activity);
    }

    public static void resetShownAds() {
        shownAds = 0;
    }

    /** Loads the ad once; position is the row's place in the list. */
    public void updateAd(SharedPreferences settings, String keywords, int position) {
        if (adUnit == null || adView != null)
            return;
        this.settings = settings;
        shownAds++;
        String unit = shownAds <= settings.getInt("S_DFP_COUNT", 0) ? directAdUnit : adUnit;
        Log.d("SOLBENO", "List ad " + unit + " " + adSize + " at " + position);
        adView = new AdView(activity, adSize, unit);
        adView.setAdListener(this);
        container.addView(adView);
        adView.loadAd(AdHelper.newAdRequest(keywords));
    }

    public View getCurrentAdView() {
        return container;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d("SOLBENO", "List ad received");
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        Log.d("SOLBENO", "List ad failed: " + errorCode);
        container.setVisibility(View.GONE);
        SharedPreferencesCompat.apply(settings.edit().putBoolean("S_ADS_IL_F", true));
    }
}
