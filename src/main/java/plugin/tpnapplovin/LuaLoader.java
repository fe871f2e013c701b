/*
 * Connects the AppLovin MAX SDK to the plugin's Lua ad interface and keeps one interstitial and
 * one rewarded ad at a time. addWrappers registers the three wrappers, and init reads
 * tpnAppLovinWrapper and hands the wrappers to the delegates, so init must come after addWrappers.
 * Every cache and show call depends on the delegates and revenue listener that init creates. Until
 * the SDK's initialization callback sets isInited, cache requests are answered at once as
 * unavailable. A single RevenueListener serves both formats, and each show call sets the screen
 * name it reports.
 */
package plugin.tpnapplovin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {
    private static final String TAG = "TPNAppLovin";

    private InterstitialDelegate interstitialDelegate;
    private IncentivizedDelegate incentivizedDelegate;
    private RevenueListener revenueListener;

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    private TPNAppLovinWrapper tpnAppLovinWrapper;

    /**
     * Set only inside the SDK initialization callback, which runs after init has returned. Until
     * then, cache requests report no availability and setIsAgeRestrictUser makes no SDK call.
     */
    private boolean isInited = false;
    private String interstitialScreen;
    private String rewardedScreen;

    public void setInterstitialScreen(String screen) {
        this.interstitialScreen = screen;
    }

    public void setRewardedScreen(String screen) {
        this.rewardedScreen = screen;
    }


    @Override
    protected void addWrappers() {
        interstitialWrapper = new InterstitialWrapper(this);
        wrappers.add(interstitialWrapper);
        incentivizedWrapper = new IncentivizedWrapper(this);
        wrappers.add(incentivizedWrapper);
        tpnAppLovinWrapper = new TPNAppLovinWrapper(this);
        wrappers.add(tpnAppLovinWrapper);
    }

    @Override
    protected void init(Bundle b) {
        Activity act = TPNEnvironmentBase.getActivity().get();
        // Bundle.getBoolean returns false for a missing key, so absent flags count as no consent
        // and no age restriction.
        Boolean hasUserConsent = b.getBoolean("hasUserConsent");
        Boolean isAgeRestrict = b.getBoolean("isAgeRestrict");

        Log.d(TAG, "HasUserConsent: " + hasUserConsent.toString());
        Log.d(TAG, "isAgeRestrict: " + Boolean.valueOf(isAgeRestrict || tpnAppLovinWrapper.isAgeRestrict).toString());

        AppLovinSdk.getInstance(act).setMediationProvider("max");
        AppLovinSdk.initializeSdk(act, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfig) {
                // When consent rules do not apply, consent is granted and do-not-sell is cleared
                // regardless of the bundle. Otherwise do-not-sell is the opposite of consent, so
                // hasUserConsent false gives do-not-sell true.
                if (sdkConfig.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                    AppLovinPrivacySettings.setHasUserConsent(true, act);
                    AppLovinPrivacySettings.setDoNotSell(false, act);
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, act);
                    AppLovinPrivacySettings.setDoNotSell(!hasUserConsent, act);
                }
                // The flag applied is the OR of the bundle value and the wrapper field, read when
                // the callback runs. For example, bundle false and a setIsAgeRestrict(true) from
                // Lua before SDK readiness gives true.
                AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrict || tpnAppLovinWrapper.isAgeRestrict, act);
                isInited = true;
            }
        });

        enableCreativeDebugger(false);
        Log.d(TAG, "isMuted: " + tpnAppLovinWrapper.isAudioMuted.toString());
        AppLovinSdk.getInstance(act).getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);

        interstitialDelegate = new InterstitialDelegate(this, interstitialWrapper);
        incentivizedDelegate = new IncentivizedDelegate(this, incentivizedWrapper);
        revenueListener = new RevenueListener(this, tpnAppLovinWrapper);
    }

    /**
     * Before isInited the SDK is not touched here; the value already stored in TPNAppLovinWrapper
     * is applied by the init callback instead.
     */
    public void setIsAgeRestrictUser(Boolean isAgeRestrict) {
        if (isInited) {
            Log.d(TAG, "isAgeRestrict: " + isAgeRestrict.toString());
            AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrict, TPNEnvironmentBase.getActivity().get());
        }
    }

    public void setMutedAudio(Boolean isMuted) {
        Log.d(TAG, "isMuted: " + isMuted.toString());
        AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getSettings().setMuted(isMuted);
    }

    public void showMediationDebugger() {
        AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).showMediationDebugger();
    }

    public void enableCreativeDebugger(Boolean isEnabled) {
        AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getSettings().setCreativeDebuggerEnabled(isEnabled);
    }

    /**
     * Called by both delegates when an ad closes or fails to display, ending the playback begun by
     * notifyVideoStarted.
     */
    public void notifyEnded() {
        notifyVideoEnded();
    }



    @Override
    public void cacheIncentivized(String zoneId) {
        if (!isInited) {
            incentivizedWrapper.notifyAvailabilityChanged(zoneId, false);
        } else {
            Log.d(TAG, "cacheIncentivized for zoneId " + zoneId);
            Activity act = TPNEnvironmentBase.getActivity().get();
            AppLovinSdk.getInstance(act).getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);
            // The rewarded ad is obtained per ad unit with getInstance rather than constructed,
            // and refers to the ad unit of the latest cache call.
            rewardedAd = MaxRewardedAd.getInstance(zoneId, act);
            rewardedAd.setListener(incentivizedDelegate);
            rewardedAd.setRevenueListener(revenueListener);
            rewardedAd.loadAd();
        }
    }

    @Override
    public void showIncentivized(String zoneId) {
        Log.d(TAG, "showIncentivized for zoneId " + zoneId);
        // The screen is set before showing so that revenue reported for this impression carries
        // the rewarded screen name.
        revenueListener.setScreen(rewardedScreen);

        if (rewardedAd.isReady()) {
            notifyVideoStarted();
            rewardedAd.showAd();
        } else {
            // When no ad is ready, Lua gets an immediate close with no reward instead of a show.
            incentivizedWrapper.notifyClosed(zoneId, false);
        }
    }



    @Override
    public void cacheInterstitial(String zoneId) {
        if (!isInited) {
            interstitialWrapper.notifyAvailabilityChanged(zoneId, false);

        } else {
            Log.d(TAG, "cacheInterstitial for zoneId " + zoneId);
            Activity act = TPNEnvironmentBase.getActivity().get();
            AppLovinSdk.getInstance(act).getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);
            // The previous interstitial is destroyed before being replaced, so this class holds
            // one interstitial at a time.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = new MaxInterstitialAd(zoneId, act);
            interstitialAd.setListener(interstitialDelegate);
            interstitialAd.setRevenueListener(revenueListener);
            interstitialAd.loadAd();
        }
    }

    @Override
    public boolean hasInterstitialReady(String zoneId) {
        // zoneId is not consulted. Readiness is that of the interstitial from the most recent
        // cacheInterstitial call, and the result is false before any such call.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void showInterstitial(String zoneId) {
        revenueListener.setScreen(interstitialScreen);
        if (interstitialAd.isReady()) {
            notifyVideoStarted();
            interstitialAd.showAd();
        } else {
            interstitialWrapper.notifyClosed(zoneId);
        }
    }


}
