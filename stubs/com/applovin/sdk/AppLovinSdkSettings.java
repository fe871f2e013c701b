/*
 * Stand-in for AppLovin's AppLovinSdkSettings: whether ads play muted and the creative debugger is on.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean creativeDebuggerEnabled;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) {
        this.creativeDebuggerEnabled = creativeDebuggerEnabled;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }
}
