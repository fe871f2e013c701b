/*
 * Exposes an interstitial ad network to Lua. Three module functions forward a zone id to the
 * network, and one of them returns a readiness flag. Three CallbackFunction objects act both as
 * the module's register functions and as the targets of the notify methods. discardReferences
 * releases the Lua references those objects hold.
 */
package plugin.tpnads;

import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * [Lua] cacheInterstitial(zoneId), hasInterstitialReady(zoneId), showInterstitial(zoneId), and the
 * callbacks registerInterstitialAvailabilityChanged(fn(zoneId, available)),
 * registerInterstitialClosed(fn(zoneId)) and registerInterstitialClicked(fn()).
 */
public class InterstitialWrapper implements WrapperBase {
    private final TPNInterstitialNetwork network;
    private final CallbackFunction availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");
    private final CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosed");
    private final CallbackFunction clickedCallback = new CallbackFunction("registerInterstitialClicked");

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyAvailabilityChanged(String zoneId, boolean available) {
        // The Lua handler receives fn(zoneId, available).
        availabilityChangedCallback.callFunctionWith(zoneId, available);
    }

    public void notifyClosed(String zoneId) {
        // The closed handler receives only the zone id.
        closedCallback.callFunctionWith(zoneId);
    }

    public void notifyClicked() {
        // No arguments are passed, so the clicked handler receives none and cannot tell which zone
        // was clicked.
        clickedCallback.callFunctionWith();
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        wrapperFunctions.add(new ModuleFunction("cacheInterstitial", L -> {
            network.cacheInterstitial(L.checkString(1));
            return 0;
        }));
        wrapperFunctions.add(new ModuleFunction("hasInterstitialReady", L -> {
            // This is the only function of this wrapper that returns a value: it pushes the
            // network's boolean and returns 1, so Lua gets true or false.
            L.pushBoolean(network.hasInterstitialReady(L.checkString(1)));
            return 1;
        }));
        wrapperFunctions.add(new ModuleFunction("showInterstitial", L -> {
            network.showInterstitial(L.checkString(1));
            return 0;
        }));
        // Adding the callback objects themselves makes each one the register function under its
        // own name.
        wrapperFunctions.add(availabilityChangedCallback);
        wrapperFunctions.add(closedCallback);
        wrapperFunctions.add(clickedCallback);
    }

    @Override
    public void discardReferences() {
        // Called from TPNAdNetwork.onDestroy, together with the other wrappers.
        availabilityChangedCallback.discard();
        closedCallback.discard();
        clickedCallback.discard();
    }
}
