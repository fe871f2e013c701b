/*
 * Exposes a Lua function under a fixed name; calling it from Lua stores its first argument as a
 * LuaCallback, and callFunctionWith later queues calls to that callback for the Lua thread.
 */
package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * A named Lua function, e.g. registerRevenueReport(fn), that keeps the Lua callback it is given.
 */
public class CallbackFunction implements NamedJavaFunction {
    private final String name;
    private LuaCallback callback;

    public CallbackFunction(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState L) {
        // setTop(1) leaves index 1 holding the function or nil; releasing the previous callback
        // first frees its registry slot once its queued calls have run.
        L.setTop(1);
        if (callback != null) {
            callback.release();
        }
        callback = LuaCallback.fromLua(L, 1);
        return 0;
    }

    public void callFunctionWith(Object... args) {
        if (callback != null) {
            callback.invokeWithDirectly(args);
        }
    }

    public void discard() {
        callback = null;
    }
}
