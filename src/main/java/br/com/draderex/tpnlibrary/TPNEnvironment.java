/*
 * Static facade over TPNEnvironmentBase for the plug-ins: each method forwards unchanged, and
 * getActivity also casts the held activity to GameActivity.
 */
package br.com.draderex.tpnlibrary;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;
import plugin.tpnlibrarybase.TPNRuntimeTask;

/**
 * The plug-ins' view of the engine: its GameActivity, activity listeners and the Lua task queue.
 */
public class TPNEnvironment {
    public static GameActivity getActivity() {
        // get() gives null when no activity is held, and the cast lets null through.
        return (GameActivity) TPNEnvironmentBase.getActivity().get();
    }

    public static int registerActivityListeners(TPNActivityListener listener) {
        // The result is the shared counter after it is incremented, so the first registration gets
        // 1.
        return TPNEnvironmentBase.registerActivityListeners(listener);
    }

    public static void unregisterActivityListeners(TPNActivityListener listener) {
        TPNEnvironmentBase.unregisterActivityListeners(listener);
    }

    public static void dispatchTask(TPNRuntimeTask task) {
        TPNEnvironmentBase.dispatchTask(task);
    }
}
