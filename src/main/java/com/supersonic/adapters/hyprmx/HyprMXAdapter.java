/*
 * Bridges the mediation SDK's rewarded-video interface to the HyprMX SDK through a single shared
 * adapter instance. That instance holds the manager listener, the HyprMX presentation, the current
 * activity and a RewardedVideoHelper that tracks availability, the per-session video count and the
 * last placement name. initRewardedVideo validates HyprMXConfig, starts a timer, sets up HyprMX
 * and prepares a presentation with this adapter as the offers listener. The offer callbacks then
 * cancel that timer and report availability changes. showRewardedVideo launches
 * MediationHMXActivity, which reads state back through the package-private getters;
 * setRewardedVideoListener should come before init, because init hands that listener to validation
 * and the timer.
 */
package com.supersonic.adapters.hyprmx;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.events.EventsHelper;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.model.RewardedVideoHelper;
import com.supersonic.mediationsdk.sdk.RewardedVideoAdapterApi;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.HashMap;

public class HyprMXAdapter extends AbstractAdapter implements RewardedVideoAdapterApi, OfferHolder.OnOffersAvailableResponseReceivedListener {
    private final String CORE_SDK_VERSION = "1.0";
    private final String VERSION = "1.0.3";
    private RewardedVideoManagerListener mRewardedVideoManager;
    private HyprMXPresentation mxPresentation;
    private RewardedVideoHelper mRewardedVideoHelper = new RewardedVideoHelper();
    private static HyprMXAdapter mInstance;
    private Activity mActivity;

    private HyprMXAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
    }

    /**
     * Creates the instance on the first call only; later calls ignore their arguments and return
     * the same object.
     */
    public static HyprMXAdapter getInstance(String providerName, String providerUrl) {
        if (mInstance == null)
            mInstance = new HyprMXAdapter(providerName, providerUrl);

        return mInstance;
    }

    @Override
    public int getMaxVideosPerIteration() {
        return HyprMXConfig.getConfigObj().getMaxVideosPerIteration();
    }

    /**
     * Returns null until the two-argument getInstance has run.
     */
    static HyprMXAdapter getInstance() {
        return mInstance;
    }

    RewardedVideoManagerListener getRewardedVideoManager() {
        return mRewardedVideoManager;
    }

    HyprMXPresentation getMxPresentation() {
        return mxPresentation;
    }

    /**
     * Resolves the placement from the name stored by the latest showRewardedVideo, so it reflects
     * the most recent show.
     */
    Placement getPlacement() {
        return mPlacementHolder.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
    }

    RewardedVideoHelper getRewardedVideoHelper() {
        return mRewardedVideoHelper;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener rewardedVideoListener) {
        mRewardedVideoManager = rewardedVideoListener;		
    }

    @Override
    public void initRewardedVideo(Activity activity, String integrationData, String applicationUserId) {
        EventsHelper.getInstance().notifyInitRewardedVideoEvent(getProviderName());
        // The helper is reset before the session cap from HyprMXConfig is applied, so a repeated
        // init starts from the helper's initial state.
        mRewardedVideoHelper.reset();
        mRewardedVideoHelper.setMaxVideo(HyprMXConfig.getConfigObj().getMaxVideos());
        mActivity = activity;

		// On an invalid config nothing below runs: no timer starts, HyprMX is not set up and
		// mxPresentation keeps its previous value.
		ConfigValidationResult validationResult = validateConfigBeforeInitAndCallInitFailForInvalid(HyprMXConfig.getConfigObj(), mRewardedVideoManager);
		if (validationResult.isValid()) {

	        // Cancelled in onOffersAvailable and onNoOffersAvailable (onError goes through the
	        // latter), so the timer bounds the wait for HyprMX's first offer response.
	        startTimer(mRewardedVideoManager);
	
	        String distributorId = HyprMXConfig.getConfigObj().getDistributorId();
	        String propertyId = HyprMXConfig.getConfigObj().getPropertyId();
	
	        // set general log
	        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":init(Activity:" + activity.getClass().getSimpleName() +
	        		", distributorId:" + distributorId +
					", propertyId:" + propertyId + ")", 1);
	
	        HyprMXHelper.getInstance(activity.getApplicationContext(), distributorId, propertyId, applicationUserId);
	
	        // prepare registers this adapter as the OfferHolder listener, so results arrive
	        // through onOffersAvailable, onNoOffersAvailable or onError. Init success is reported
	        // right after prepare, before any offers are known.
	        mxPresentation = new HyprMXPresentation();
	        mxPresentation.prepare(this);
	        if(mRewardedVideoManager!=null){
	            mRewardedVideoManager.onRewardedVideoInitSuccess(this);
	        }
		}
    }

    @Override
    public void showRewardedVideo() {
        // not in use
    }

    @Override
    public void showRewardedVideo(String placementName) {
        EventsHelper.getInstance().notifyShowRewardedVideoEvent(getProviderName(), placementName);        
        // Before a successful init, or after release clears mxPresentation, a show only sends the
        // event.
        if (mxPresentation != null) {
            boolean videoAvailable = mRewardedVideoHelper.isVideoAvailable();
            boolean shouldNotify = false;

            if (videoAvailable) {
                // The helper's return value decides, together with the unavailable case, whether
                // the listener hears the availability afterwards.
                shouldNotify = mRewardedVideoHelper.increaseCurrentVideo();
                mRewardedVideoHelper.setPlacementName(placementName);		

                // mActivity comes from init or from the latest onResume.
                Intent i = new Intent(mActivity, MediationHMXActivity.class);
                mActivity.startActivity(i);
            }

            // Notifies when no video was available, so the caller learns the show did nothing, or
            // when the helper flagged a change after counting this view. Availability is read
            // again after the increment.
            if (!videoAvailable || shouldNotify) {
                if (mRewardedVideoManager != null) {
                    mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
                }
            }
        }
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        boolean videoAvailable = false;
        // Any exception from the helper is swallowed and reported as unavailable.
        try {
            videoAvailable = mRewardedVideoHelper.isVideoAvailable();
        }
        catch (Exception e) {
        }
        return videoAvailable;

    }

    @Override
    public void release(Activity activity) {
        // set general log
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":release(Activity:" + activity.getClass().getSimpleName() + ")", 1);
        // Only references are dropped; the singleton and helper state survive, and shows are
        // ignored until init runs again.
        mxPresentation = null;
        mRewardedVideoManager = null;
        mActivity = null;
    }
    
    @Override
    public void onResume(Activity activity) {
        // set general log
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onResume(Activity:" + activity.getClass().getSimpleName() + ")", 1);
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        // set general log
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onPause(Activity:" + activity.getClass().getSimpleName() + ")", 1);
    }

    @Override
    public void setAge(int age) {
        try{
            // The age is sent as a string. Any failure, such as the HyprMX helper not yet set up
            // by init, is ignored.
            HashMap<String, String> information = new HashMap<String, String>();
            information.put("age", String.valueOf(age));
            HyprMXHelper.getInstance().setRequiredInformation(information);
        }
        catch(Exception e){}
    }

    @Override
    public void setGender(String gender) {
        try{
            HashMap<String, String> information = new HashMap<String, String>();
            // Only "male" and "female" map to "m" and "f"; any other value, including null, leaves
            // the map empty and nothing is sent.
            if("male".equals(gender))
                information.put("gender", "m");
            else if ("female".equals(gender))
                information.put("gender", "f");

            if(information.size() > 0)
                HyprMXHelper.getInstance().setRequiredInformation(information);
        }
        catch(Exception e){}
    }

    @Override
    public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        try{
            cancelTimer();
            // The listener is told only when the helper reports a change. For example, a second
            // offers response while already available may produce no callback.
            boolean shouldNotify = mRewardedVideoHelper.setVideoAvailability(true);
            if (shouldNotify && mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        }
        catch(Exception e){}
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        try{
            cancelTimer();
            boolean shouldNotify =  mRewardedVideoHelper.setVideoAvailability(false);
            if (shouldNotify && mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        }
        catch(Exception e){}
    }

    @Override
    public void onError(int httpStatusCode) {
        // An HTTP error counts as having no offers, which also cancels the init timer and may
        // switch availability to false.
        onNoOffersAvailable(null);
        log(SupersonicLogger.SupersonicTag.NATIVE, getProviderName() + ":onError(httpStatusCode:" + httpStatusCode + ")", 2);
    }
}
