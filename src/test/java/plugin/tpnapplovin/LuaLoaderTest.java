/*
 * Tests the tpnapplovin Lua module. Setup registers a Lua function for each of eight ad callbacks,
 * and each call appends "name arg ..." to the events list. events() flushes and drains that list,
 * and privacy and SDK settings are read back from the AppLovin classes.
 */
package plugin.tpnapplovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.applovin.mediation.MaxDebuggerActivity;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.naef.jnlua.LuaRuntimeException;

import org.junit.Before;
import org.junit.Test;
import org.love2d.android.GameTestCase;
import org.robolectric.annotation.Config;

public class LuaLoaderTest extends GameTestCase {
    @Before
    public void requirePlugin() {
        // Each entry is the callback name followed by each argument through tostring, joined by
        // spaces. An empty zone id therefore leaves two spaces, as in
        // "InterstitialAvailabilityChanged  false".
        lua("ads = require 'plugin.tpnapplovin'\n"
                + "events = {}\n"
                + "for _, name in ipairs({'InterstitialAvailabilityChanged', 'InterstitialClosed', 'InterstitialClicked',"
                + " 'IncentivizedAvailabilityChanged', 'IncentivizedClosed', 'IncentivizedClicked', 'VideoStarted', 'VideoEnded'}) do\n"
                + "  ads['register' .. name](function(...)\n"
                + "    local t = {name}\n"
                + "    for _, v in ipairs({...}) do t[#t + 1] = tostring(v) end\n"
                + "    events[#events + 1] = table.concat(t, ' ')\n"
                + "  end)\n"
                + "end");
    }

    /** The callbacks delivered since the last call. */
    private String events() {
        // The callbacks are queued until the flush. Emptying events afterwards makes each events()
        // call report only what happened since the previous one.
        flush();
        return lua("local s = table.concat(events, ', ') events = {} return s");
    }

    private void assertPrivacy(boolean consent, boolean doNotSell, boolean ageRestricted) {
        assertEquals(consent, AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(doNotSell, AppLovinPrivacySettings.isDoNotSell(activity));
        assertEquals(ageRestricted, AppLovinPrivacySettings.isAgeRestrictedUser(activity));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void initSetsThePrivacySettingsFromTheConfig() {
        lua("ads.init({hasUserConsent = true, isAgeRestrict = false})");
        assertPrivacy(true, false, false);

        lua("ads.init({hasUserConsent = false, isAgeRestrict = true})");
        assertPrivacy(false, true, true);
    }

    @Test
    public void initGivesConsentWhereTheConsentDialogDoesNotApply() {
        // Without that locale, hasUserConsent = false still ends with consent granted and no
        // do-not-sell flag.
        lua("ads.init({hasUserConsent = false})");
        assertPrivacy(true, false, false);
    }

    @Test
    public void interstitialIsCachedAfterInitAndShown() {
        // Before init, caching reports the zone as unavailable. After init, it reports the zone as
        // available.
        lua("ads.cacheInterstitial('inter1')");
        assertEquals("InterstitialAvailabilityChanged inter1 false", events());

        lua("ads.init({hasUserConsent = true})");
        lua("ads.cacheInterstitial('inter1')");
        assertEquals("InterstitialAvailabilityChanged inter1 true", events());
        assertEquals("true", lua("return tostring(ads.hasInterstitialReady('inter1'))"));

        // With userClicksAds set, a show reports VideoStarted, a click, the close with its zone,
        // then VideoEnded. Afterwards the zone is no longer ready.
        AppLovinSdk.getInstance(activity).userClicksAds = true;
        lua("ads.showInterstitial('inter1')");
        assertEquals("VideoStarted, InterstitialClicked, InterstitialClosed inter1, VideoEnded", events());
        assertEquals("false", lua("return tostring(ads.hasInterstitialReady('inter1'))"));
    }

    @Test
    public void interstitialThatIsNotReadyIsReportedClosed() {
        lua("ads.init({hasUserConsent = true})");
        // A zone that was never cached is not ready. An empty zone cannot be cached, and showing
        // it reports a close with an empty zone.
        assertEquals("false", lua("return tostring(ads.hasInterstitialReady('inter1'))"));

        lua("ads.cacheInterstitial('')");
        lua("ads.showInterstitial('')");
        assertEquals("InterstitialAvailabilityChanged  false, InterstitialClosed ", events());
    }

    @Test
    public void rewardedIsCachedAndShownWithItsReward() {
        lua("ads.cacheIncentivized('reward1')");
        assertEquals("IncentivizedAvailabilityChanged reward1 false", events());

        lua("ads.init({hasUserConsent = true})");
        lua("ads.cacheIncentivized('reward1')");
        assertEquals("IncentivizedAvailabilityChanged reward1 true", events());
        AppLovinSdk.getInstance(activity).userClicksAds = true;
        lua("ads.showIncentivized('reward1')");
        // A rewarded close carries a reward flag: true after a full show of reward1, false for the
        // empty zone.
        assertEquals("VideoStarted, IncentivizedClicked reward1, IncentivizedClosed reward1 true, VideoEnded", events());

        lua("ads.cacheIncentivized('')");
        lua("ads.showIncentivized('')");
        assertEquals("IncentivizedAvailabilityChanged  false, IncentivizedClosed  false", events());
    }

    @Test
    public void revenueIsReportedWithTheScreenOfItsFormat() {
        lua("ads.init({hasUserConsent = true})");
        // With revenue 0.25, each show reports one sequence. It holds the event name, format,
        // network names, zone, revenue, the screen set for that format, currency and country, so
        // menu goes with INTER and shop with REWARDED.
        AppLovinSdk.getInstance(activity).adRevenue = 0.25;
        lua("reports = {}\n"
                + "ads.registerRevenueReport(function(data) reports[#reports + 1] = table.concat(data, ' ') end)\n"
                + "ads.setInterstitialScreen('menu')\n"
                + "ads.setRewardedScreen('shop')\n"
                + "ads.cacheInterstitial('inter1') ads.showInterstitial('inter1')\n"
                + "ads.cacheIncentivized('reward1') ads.showIncentivized('reward1')");
        flush();
        assertEquals("ad_impression INTER AppLovin AppLovin inter1 0.25 menu USD US\n"
                        + "ad_impression REWARDED AppLovin AppLovin reward1 0.25 shop USD US",
                lua("return table.concat(reports, '\\n')"));
    }

    @Test
    public void settingsReachTheSdk() {
        lua("ads.init({hasUserConsent = true})");
        // showMediationDebugger starts MaxDebuggerActivity, which is checked through the next
        // started activity.
        lua("ads.setIsAgeRestrict(true) ads.setMutedAudio(true) ads.enableCreativeDebugger(true) ads.showMediationDebugger()");
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isCreativeDebuggerEnabled());
        assertEquals(MaxDebuggerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        lua("ads.setMutedAudio(false)");
        assertFalse(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        // Each boolean setter must raise LuaRuntimeException for a string. The AssertionError
        // thrown inside the try is not caught, so an accepted string fails the test.
        for (String call : new String[]{"setIsAgeRestrict", "setMutedAudio", "enableCreativeDebugger"}) {
            try {
                lua("ads." + call + "('yes')");
                throw new AssertionError(call + " took a string");
            } catch (LuaRuntimeException expected) {
            }
        }
    }
}
