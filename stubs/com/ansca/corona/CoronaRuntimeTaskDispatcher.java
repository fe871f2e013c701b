/*
 * Stand-in for Corona's CoronaRuntimeTaskDispatcher, as the engine offers it to old Corona plug-ins:
 * each task sent is queued for the Lua thread (the TPN library's task queue) and runs, with the runtime
 * of the dispatcher's Lua state, at the next love.thread.flushCallbacks().
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        this(new CoronaRuntime(luaState));
    }

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(final CoronaRuntimeTask task) {
        TPNEnvironmentBase.dispatchTask(tpnRuntime -> task.executeUsing(runtime));
    }
}
