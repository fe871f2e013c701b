/*
 * Stand-in for Corona's CoronaEnvironment, as the engine offers it to old Corona plug-ins: the running
 * activity (the one the engine handed to the TPN library) and the runtime listeners.
 */
package com.ansca.corona;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class CoronaEnvironment {
    private static final List<CoronaRuntimeListener> runtimeListeners = new CopyOnWriteArrayList<>();

    public static Activity getCoronaActivity() {
        return TPNEnvironmentBase.getActivity().get();
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }
}
