/*
 * Exposes a rewarded-ad network to Lua. Two module functions forward a zone id to the network.
 * Three CallbackFunction objects serve twice: they are added to the module as the register
 * functions, and the notify methods call whatever Lua registered through them. discardReferences
 * drops the Lua references those objects hold.
 */
package plugin.tpnads;

import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * [Lua] cacheIncentivized(zoneId), showIncentivized(zoneId), and the callbacks
 * registerIncentivizedAvailabilityChanged(fn(zoneId, available)),
 * registerIncentivizedClosed(fn(zoneId, shouldGiveReward)) and registerIncentivizedClicked(fn(zoneId)).
 */
public class IncentivizedWrapper implements WrapperBase {
    private final TPNIncentivizedNetwork network;
    /**
     * The string is the name of the Lua function that registers the handler.
     */
    private final CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");
    private final CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedClosed");
    private final CallbackFunction clickedCallback = new CallbackFunction("registerIncentivizedClicked");

    public IncentivizedWrapper(TPNIncentivizedNetwork network) {
        this.network = network;
    }

    public void notifyAvailabilityChanged(String zoneId, boolean available) {
        // Arguments reach the Lua handler in this order, as fn(zoneId, available).
        availabilityChangedCallback.callFunctionWith(zoneId, available);
    }

    public void notifyClosed(String zoneId, boolean shouldGiveReward) {
        // The handler receives fn(zoneId, shouldGiveReward).
        closedCallback.callFunctionWith(zoneId, shouldGiveReward);
    }

    public void notifyClicked(String zoneId) {
        clickedCallback.callFunctionWith(zoneId);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        wrapperFunctions.add(new ModuleFunction("cacheIncentivized", L -> {
            // The zone id is read from Lua argument 1 as a string.
            network.cacheIncentivized(L.checkString(1));
            return 0;
        }));
        wrapperFunctions.add(new ModuleFunction("showIncentivized", L -> {
            network.showIncentivized(L.checkString(1));
            return 0;
        }));
        // The callback object itself becomes the module's register function, so the function Lua
        // passes to it is the one the notify methods call.
        wrapperFunctions.add(availabilityChangedCallback);
        wrapperFunctions.add(closedCallback);
        wrapperFunctions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        // TPNAdNetwork.onDestroy calls this for each wrapper once the activity is destroyed.
        availabilityChangedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
    }
}
