/*
 * Relays MAX rewarded-ad events for LuaLoader to the IncentivizedWrapper. A load success or
 * failure becomes an availability change, and hiding or a display failure becomes a close report
 * that says whether a reward was earned. The shouldGiveReward flag spans one ad's life: it is
 * cleared when the ad loads, set when the SDK grants the reward, and read when the ad closes. Each
 * close path also calls LuaLoader.notifyEnded to match the notifyVideoStarted that LuaLoader made
 * before showing.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import plugin.tpnads.IncentivizedWrapper;

public class IncentivizedDelegate implements MaxRewardedAdListener {
    private static final String TAG = "TPNAppLovin";

    /**
     * Starts false, so a close that comes before any reward report passes false. onAdLoaded clears
     * it again so that a reward from the previous ad is not carried to the next one.
     */
    private boolean shouldGiveReward = false;
    private LuaLoader network;
    private IncentivizedWrapper incentivizedWrapper;

    public IncentivizedDelegate(LuaLoader network, IncentivizedWrapper incentivizedWrapper) {
        this.network = network;
        this.incentivizedWrapper = incentivizedWrapper;
    }


    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.d(TAG, "onRewardedVideoStarted with adUnitId: " + ad.getAdUnitId());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.d(TAG, "onRewardedVideoCompleted with adUnitId: " + ad.getAdUnitId());
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Only records the grant; the wrapper learns of it when the ad closes, through onAdHidden
        // or onAdDisplayFailed.
        shouldGiveReward = true;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        shouldGiveReward = false;
        incentivizedWrapper.notifyAvailabilityChanged(ad.getAdUnitId(), true);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG, "onAdLoadFailed for adUnitId " + adUnitId + " with ErrorCode:" + error.getMessage());
        incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(TAG, "onAdDisplayed with adUnitId: " + ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        incentivizedWrapper.notifyClosed(ad.getAdUnitId(), shouldGiveReward);
        network.notifyEnded();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        incentivizedWrapper.notifyClicked(ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, "onAdDisplayFailed for adUnitId " + ad.getAdUnitId() + " with ErrorCode:" + error.getMessage());
        incentivizedWrapper.notifyClosed(ad.getAdUnitId(), shouldGiveReward);
        network.notifyEnded();
    }

}
