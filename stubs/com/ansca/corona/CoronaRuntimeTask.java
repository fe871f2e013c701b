/*
 * Stand-in for Corona's CoronaRuntimeTask: work that runs on the Lua thread with a runtime.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
