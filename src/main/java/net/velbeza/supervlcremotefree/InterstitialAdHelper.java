/*
 * Builds and loads an interstitial ad for an activity and exposes it through a static field, so
 * other code can fetch it once it has finished loading.
 */
package net.velbeza.supervlcremotefree;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialAdHelper {

    private final String adUnitId;
    private final Activity activity;
    /**
     * Static and shared by every instance: each loadAd call replaces the ad that getLoadedAd
     * returns.
     */
    private static InterstitialAd interstitialAd;

    InterstitialAdHelper(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    void loadAd() {
        // A new ad object is created on every call, using a plain default request.
        interstitialAd = new InterstitialAd(this.activity);
        interstitialAd.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    static InterstitialAd getLoadedAd() {
        // Returns null until an ad exists and isLoaded() reports true.
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            return interstitialAd;
        }

        return null;
    }
}
