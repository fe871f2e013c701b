/*
 * Exposes AppLovin settings to Lua as named Java functions and keeps the last values Lua set. Each
 * setter checks its single argument, stores it where a field exists, and forwards it to LuaLoader.
 * revenueReportCallback goes into the same function list and later receives the lists built by
 * RevenueListener. LuaLoader reads isAgeRestrict and isAudioMuted during init and on every cache
 * call, so values set before initialization still take effect.
 */
package plugin.tpnapplovin;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnads.WrapperBase;
import plugin.tpnlibrarybase.CallbackFunction;

public class TPNAppLovinWrapper implements WrapperBase {
    private LuaLoader network;
    private CallbackFunction revenueReportCallback = new CallbackFunction("registerRevenueReport");
    /**
     * Public so that LuaLoader reads them directly; each stays false until the matching Lua
     * function is called.
     */
    public Boolean isAgeRestrict = false;
    public Boolean isAudioMuted = false;
    public Boolean isCreativeDebuggerEnabled = false;

    public TPNAppLovinWrapper(LuaLoader network) {
        this.network = network;
    }

    /**
     * Passes the list built by RevenueListener on through the callback; the order of its fields is
     * fixed there.
     */
    public void notifyRevenueReport(ArrayList<String> data) {
        revenueReportCallback.callFunctionWith(data);
    }


    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        wrapperFunctions.add(new setIsAgeRestrictFunction());
        wrapperFunctions.add(new setMutedAudioFunction());
        wrapperFunctions.add(new showMediationDebuggerFunction());
        wrapperFunctions.add(new enableCreativeDebuggerFunction());
        wrapperFunctions.add(new setRewardedScreenFunction());
        wrapperFunctions.add(new setInterstitialScreenFunction());
        wrapperFunctions.add(revenueReportCallback);
    }

    @Override
    public void discardReferences() {
        revenueReportCallback.discard();
    }


    private class setIsAgeRestrictFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setIsAgeRestrict";
        }

        @Override
        public int invoke(LuaState L) {
            // setTop(1) drops extra arguments and pads a missing one with nil, so checkType raises
            // a Lua error unless the first argument is a boolean.
            L.setTop(1);
            L.checkType(1, LuaType.BOOLEAN);
            // Stored even before the SDK is ready, when LuaLoader.setIsAgeRestrictUser skips the
            // SDK call; the init callback then applies it.
            isAgeRestrict = L.checkBoolean(1);
            network.setIsAgeRestrictUser(isAgeRestrict);
            return 0;
        }
    }

    private class setMutedAudioFunction implements NamedJavaFunction {



        @Override
        public String getName() {
            return "setMutedAudio";
        }

        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.BOOLEAN);
            // Stored so that LuaLoader re-applies it before each ad load, in addition to the
            // immediate change made here.
            isAudioMuted = L.checkBoolean(1);
            network.setMutedAudio(isAudioMuted);
            return 0;
        }
    }

    private class showMediationDebuggerFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showMediationDebugger";
        }

        @Override
        public int invoke(LuaState L) {
            // Takes no arguments; anything passed from Lua is ignored.
            network.showMediationDebugger();
            return 0;
        }
    }

    private class enableCreativeDebuggerFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "enableCreativeDebugger";
        }

        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.BOOLEAN);
            isCreativeDebuggerEnabled = L.checkBoolean(1);
            network.enableCreativeDebugger(isCreativeDebuggerEnabled);
            return 0;
        }
    }

    private class setRewardedScreenFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setRewardedScreen";
        }

        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.STRING);
            // The name is not stored here; LuaLoader keeps it and hands it to RevenueListener when
            // a rewarded ad is shown.
            String screen = L.checkString(1);
            network.setRewardedScreen(screen);
            return 0;
        }
    }

    private class setInterstitialScreenFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "setInterstitialScreen";
        }

        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.STRING);
            String screen = L.checkString(1);
            network.setInterstitialScreen(screen);
            return 0;
        }
    }


}
