/*
 * Stand-in for what AppLovin MAX's MaxInterstitialAd and MaxRewardedAd share: an ad for one ad unit,
 * loaded (an empty unit id fails to load), ready once loaded, and played by showAd: displayed, clicked
 * if the user taps ads, rewarded (rewarded ads), its revenue paid if it earns any, then hidden. What an
 * ad earns and whether the user taps it are kept by the SDK (AppLovinSdk.adRevenue, userClicksAds).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdk sdk;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.sdk = AppLovinSdk.getInstance(activity);
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This stub answers at once on the calling thread, while the MAX SDK loads in the background
     * and calls back later.
     */
    public void loadAd() {
        if (adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, new MaxError("Ad unit id is empty"));
        } else {
            loadedAd = new MaxAd(adUnitId, format, sdk.adRevenue);
            listener.onAdLoaded(loadedAd);
        }
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        listener.onAdDisplayed(ad);
        if (sdk.userClicksAds) {
            listener.onAdClicked(ad);
        }
        reward(ad);
        if (ad.getRevenue() > 0 && revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        listener.onAdHidden(ad);
    }

    void reward(MaxAd ad) {
    }

    /** Releases the ad: it is no longer ready. */
    public void destroy() {
        loadedAd = null;
    }
}
