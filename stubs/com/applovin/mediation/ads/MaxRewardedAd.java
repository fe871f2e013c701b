/*
 * Stand-in for AppLovin MAX's MaxRewardedAd: a rewarded ad for one ad unit (see FullscreenAd); the user
 * who watches it is rewarded before it is hidden. getInstance gives a new ad each time (the plug-in
 * sets its listeners and loads on each call).
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    @Override
    void reward(MaxAd ad) {
        listener.onUserRewarded(ad, new MaxReward());
    }
}
