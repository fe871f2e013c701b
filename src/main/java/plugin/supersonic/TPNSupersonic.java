/*
 * Bridges the Supersonic mediation SDK into a Corona Lua plugin as both an interstitial and a
 * rewarded-video ad network. init, called from Lua with a user id and an app key, creates the SDK
 * agent, registers two listeners and starts both ad units. The listeners turn SDK callbacks into
 * notifications on the two wrappers that addWrappers creates. A runtime listener forwards Corona
 * resume and suspend to the SDK on the UI thread. The show and readiness methods read
 * mMediationAgent directly, so they need init to have run first, and the listener callbacks need
 * addWrappers to have run.
 */
package plugin.supersonic;

import android.util.Log;

import br.com.draderex.tpnlibrary.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnlibrary.InterstitialWrapper;
import br.com.draderex.tpnlibrary.TPNAdNetwork;
import br.com.draderex.tpnlibrary.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNInterstitialNetwork;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

@SuppressWarnings({"SameReturnValue", "WeakerAccess"})
public class TPNSupersonic extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {
    private String mAppKey;
    private String mUserId;
    private Supersonic mMediationAgent;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
    // Set by the reward callback, cleared just before each rewarded show, and read when the video
    // closes, so a reward from one show never carries into the next close.
    private boolean hasReward = false;

    // Maps rewarded-video SDK callbacks onto the incentivized wrapper; only close and availability
    // reach the wrapper, while start and end go through the plugin's own video notifications.
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d("TPSupersonic", "onRewardedVideoInitSuccess");
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError supersonicError) {
            Log.d("TPSupersonic", "onRewardedVideoInitFail : " + supersonicError.toString());

            int errorCode = supersonicError.getErrorCode();
            String errorMessage = supersonicError.getErrorMessage();

            // Only code 510 gets its message logged on a separate line; every other code is logged
            // just through toString above.
            if(errorCode == 510) {
                Log.d("TPSupersonic", "onRewardedVideoInitFail - errorMessage: " + errorMessage);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d("TPSupersonic", "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d("TPSupersonic", "onRewardedVideoAdClosed: hasReward? " + hasReward);
            // Passes whether a reward callback arrived since the last show, letting the wrapper
            // tell a rewarded view from one closed without reward.
            incentivizedInterstitialWrapper.notifyClosed(hasReward);
        }

        @Override
        public void onVideoAvailabilityChanged(boolean status) {
            Log.d("TPSupersonic", "onVideoAvailabilityChanged : " + status);
            // Both true and false are forwarded, so losing availability is reported as well as
            // gaining it.
            incentivizedInterstitialWrapper.notifyLoaded(status);
        }

        @Override
        public void onVideoStart(){
            Log.d("TPSupersonic", "onVideoStart");
            notifyVideoStarted();
        }

        @Override
        public void onVideoEnd(){
            Log.d("TPSupersonic", "onVideoEnd");
            notifyVideoEnded();
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String name = placement.getRewardName();
            int amount = placement.getRewardAmount();
            Log.d("TPSupersonic", "onRewardedVideoAdRewarded: rewardName="+name+", rewardAmount="+amount);
            // The reward is only recorded here; the wrapper learns of it later, when the close
            // callback passes this flag.
            hasReward = true;
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {
            Log.d("TPSupersonic", "onRewardedVideoShowFail" + error.toString());
        }
    };

    // Maps interstitial SDK callbacks onto the interstitial wrapper; only availability and close
    // are forwarded, the rest only log.
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         * Called after the interstitial unit has been initialized
         */
        @Override
        public void onInterstitialInitSuccess() {
            Log.d("TPSupersonic", "onInterstitialInitSuccess");
        }

        /**
         * Called after the interstitial unit has failed to initialize.
         * @param error - the reason for the error
         */
        @Override
        public void onInterstitialInitFail(SupersonicError error) {
            Log.d("TPSupersonic", "onInterstitialInitFail : " + error.toString());
        }

        /**
         * Invoked when the interstitial availability changes.
         * @param status - indicates if there is an available ad.
         *                  If ad is available = true ,else : false
         */
        @Override
        public void onInterstitialAvailability(boolean status) {
            Log.d("TPSupersonic", "onInterstitialAvailability : " + status);
            // Readiness of the interstitial is driven entirely by this callback, since
            // cacheInterstitial does nothing.
            interstitialWrapper.notifyInterstitialLoaded(status);
        }

        @Override
        public void onInterstitialShowSuccess() {
            Log.d("TPSupersonic", "onInterstitialShowSuccess");
        }

        /**
         * Invoked when an interstitial could not be shown.
         */
        @Override
        public void onInterstitialShowFail(SupersonicError supersonicError) {
            Log.d("TPSupersonic", "onInterstitialShowFail : " + supersonicError.toString());
        }

        /**
         * Called each time the user has clicked on an interstitial ad.
         */
        @Override
        public void onInterstitialAdClicked() {
            Log.d("TPSupersonic", "onInterstitialAdClicked");
        }

        @Override
        public void onInterstitialAdClosed() {
            Log.d("TPSupersonic", "onInterstitialAdClosed");
            interstitialWrapper.notifyInterstitialClosed();
        }
    };

    @Override
    protected void init(LuaState L) {
        // Lua argument 1 is the user id and argument 2 the app key; checkString raises a Lua error
        // if either is not a string.
        mUserId = L.checkString(1);
        mAppKey = L.checkString(2);

        Log.d("TPSupersonic", "userid: " + mUserId + " mAppKey: " + mAppKey);

        // The guard keeps a repeated init from registering a second runtime listener; onExiting
        // clears the field, so an init after exit registers a fresh one.
        if(coronaRuntimeEventHandler == null) {
            coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
            CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
        }

        // Init Supersonic
        mMediationAgent = SupersonicFactory.getInstance();

        // Init Interstitial 
        mMediationAgent.setInterstitialListener(mInterstitialListener);
        // The listener is set before this init call, so callbacks raised during initialization
        // already have a receiver.
        mMediationAgent.initInterstitial(CoronaEnvironment.getCoronaActivity(), mAppKey, mUserId);

        // Init Rewarded Video
        mMediationAgent.setRewardedVideoListener(mRewardedVideoListener);
        // The rewarded unit is started with the same key and user id as the interstitial unit.
        mMediationAgent.initRewardedVideo(CoronaEnvironment.getCoronaActivity(), mAppKey, mUserId);

        // Integration Helper
        IntegrationHelper.validateIntegration(CoronaEnvironment.getCoronaActivity());
    }

    @Override
    protected void addWrappers() {
         // The assignments inside add keep the references the listeners use, so this must run
         // before any SDK callback arrives or the callbacks hit null fields.
         wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
         wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    // Does nothing; rewarded readiness is known only through the availability callback and
    // isRewardedVideoAvailable.
    @Override
    public void cacheIncentivizedInterstitial(LuaState state) {

    }

    @Override
    public void showIncentivizedInterstitial(LuaState state) {
        // When no video is available the call does nothing, sends no notification and leaves
        // hasReward unchanged.
        if(mMediationAgent.isRewardedVideoAvailable()) {
            Log.d("TPSupersonic", "showIncentivizedInterstitial");
            // Cleared before showing so that only a reward from this show can be reported on
            // close.
            hasReward = false;
            mMediationAgent.showRewardedVideo();
        }
    }

    @Override
    public boolean hasIncentivizedInterstitialReady(LuaState state) {
        // Asks the SDK twice, once for the log and once for the result, so the logged value and
        // the returned value can differ.
        Log.d("TPSupersonic", "hasIncentivizedInterstitialReady - " + mMediationAgent.isRewardedVideoAvailable());
        return mMediationAgent.isRewardedVideoAvailable();
    }

    @Override
    public void showInterstitial(LuaState state) {
        // As with the rewarded show, an unavailable interstitial makes this call a silent no-op.
        if(mMediationAgent.isInterstitialAdAvailable()) {
            Log.d("TPSupersonic", "showInterstitial");
            mMediationAgent.showInterstitial();
        }
    }

    // Does nothing; interstitial readiness arrives only through onInterstitialAvailability.
    @Override
    public void cacheInterstitial(LuaState state) {

    }

    @Override
    public boolean hasInterstitialReady(LuaState state) {
        // The same double query as in hasIncentivizedInterstitialReady, so the logged value may
        // differ from the returned one.
        Log.d("TPSupersonic", "hasInterstitialReady - " + mMediationAgent.isInterstitialAdAvailable());
        return mMediationAgent.isInterstitialAdAvailable();
    }

    @Override
    public String getModuleName() {
        return "TPNSupersonic";
    }

    // Ties the SDK's pause and resume to Corona's runtime lifecycle and removes itself when the
    // runtime exits.
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        @Override
        public void onLoaded(CoronaRuntime runtime) {
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {
        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
            // The SDK call is posted to the UI thread, and the null check covers a resume that
            // happens before init has created the agent.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mMediationAgent != null) {
                        mMediationAgent.onResume(CoronaEnvironment.getCoronaActivity());
                    }
                }
            });
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
            // Pausing follows the same pattern as resuming: it runs on the UI thread and is
            // skipped when init has not yet run.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mMediationAgent != null) {
                        mMediationAgent.onPause(CoronaEnvironment.getCoronaActivity());
                    }
                }
            });
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
            // Unregisters and clears the field, so the next init registers a new handler instead
            // of skipping registration.
            CoronaEnvironment.removeRuntimeListener(this);
            coronaRuntimeEventHandler = null;
        }
    };
}
