/*
 * Relays MAX interstitial events for LuaLoader to the InterstitialWrapper. A load success or
 * failure becomes an availability change for that ad unit, and a click is forwarded. Both hiding
 * and a display failure report the ad closed and then call LuaLoader.notifyEnded, ending the
 * playback that LuaLoader began with notifyVideoStarted. Unlike the rewarded delegate, it keeps no
 * per-ad state.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import plugin.tpnads.InterstitialWrapper;

public class InterstitialDelegate implements MaxAdListener {

    private static final String TAG = "TPNAppLovin";
    private LuaLoader network;
    private InterstitialWrapper interstitialWrapper;

    public InterstitialDelegate(LuaLoader network, InterstitialWrapper interstitialWrapper) {
        this.network = network;
        this.interstitialWrapper = interstitialWrapper;
    }



    @Override
    public void onAdLoaded(MaxAd ad) {
        interstitialWrapper.notifyAvailabilityChanged(ad.getAdUnitId(), true);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
        Log.d(TAG, "onAdLoadFailed for adUnitId " + adUnitId + " with ErrorCode:" + error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(TAG, "onAdDisplayed with adUnitId: " + ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        interstitialWrapper.notifyClosed(ad.getAdUnitId());
        network.notifyEnded();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        interstitialWrapper.notifyClicked();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, "onAdDisplayFailed for adUnitId " + ad.getAdUnitId() + " with ErrorCode:" + error.getMessage());
        // A failed display is reported as a close, so the Lua side sees the same ending as a
        // normal dismissal.
        interstitialWrapper.notifyClosed(ad.getAdUnitId());
        network.notifyEnded();
    }


}
