/*
 * Stand-in for Corona's CoronaRuntimeListener: the events of a Corona runtime's life.
 */
package com.ansca.corona;

public interface CoronaRuntimeListener {
    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
