package net.solbeno.android.ads;

import com.google.ads.AdSize;

import java.io.IOException;

import org.json.JSONObject;

/**
 * An ad slot the server inserts into search results: an item with an "ad" key, whose value may
 * give the ad size as "<width>x<height>" (else a 320x50 banner).
 */
public class SolbenoAd {
    private AdSize adSize = AdSize.BANNER;

    /** Never throws; the IOException is declared because both callers catch it around this call. */
    public SolbenoAd(JSONObject item) throws IOException {
        String ad = item.optString("ad");
        if (ad.matches("\\d{1,4}x\\d{1,4}")) {
            String[] size = ad.split("x");
            adSize = new AdSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
