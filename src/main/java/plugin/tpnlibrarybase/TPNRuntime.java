package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;

/**
 * The running Lua state, handed to the tasks that run on the Lua thread.
 */
public class TPNRuntime {
    private final LuaState luaState;

    public TPNRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
