/*
 * Turns MAX paid-revenue callbacks, shared by LuaLoader's interstitial and rewarded ads, into a
 * list of strings passed to TPNAppLovinWrapper.notifyRevenueReport. The screen name is whatever
 * LuaLoader set just before the latest show, for either format.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class RevenueListener implements MaxAdRevenueListener {
    private static final String TAG = "TPNAppLovin";

    private String screen;
    private LuaLoader network;
    private TPNAppLovinWrapper tpnAppLovinWrapper;

    public RevenueListener(LuaLoader network, TPNAppLovinWrapper tpnAppLovinWrapper) {
        this.network = network;
        this.tpnAppLovinWrapper = tpnAppLovinWrapper;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d(TAG, "onAdRevenuePaid with adUnitId: " + ad.getAdUnitId());
        // Zero or negative revenue is dropped. A revenue of 0.0025 would be sent as the string
        // "0.0025" in the sixth position.
        if (ad.getRevenue() > 0) {
            ArrayList<String> data = new ArrayList<>();
            data.add("ad_impression");
            data.add(ad.getFormat().getLabel());
            data.add("AppLovin");
            data.add(ad.getNetworkName());
            data.add(ad.getAdUnitId());
            data.add("" + ad.getRevenue());
            // May be null when Lua has set no screen name for the format being shown.
            data.add(screen);
            data.add("USD");
            data.add(AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getConfiguration().getCountryCode());
            tpnAppLovinWrapper.notifyRevenueReport(data);
        }
    }

}
