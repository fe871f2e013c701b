package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;

import java.util.List;
import java.util.Map;

/**
 * A Lua function kept in the registry. It may be invoked from any thread: the call is queued and runs
 * on the Lua thread at the next love.thread.flushCallbacks().
 */
public class LuaCallback implements Callback {
    private final int reference;

    private LuaCallback(int reference) {
        this.reference = reference;
    }

    public static LuaCallback fromLua(LuaState L, int index) {
        L.pushValue(index);
        // ref pops the copy pushed above. A nil value gives REFNIL.
        return new LuaCallback(L.ref(LuaState.REGISTRYINDEX));
    }

    /**
     * Calls the function with the arguments as Lua values: a Map becomes a table, a List a sequence.
     */
    @Override
    public void invokeWithDirectly(final Object... args) {
        // A callback made from nil is a no-op, and nothing is queued for it.
        if (reference == LuaState.REFNIL) {
            return;
        }

        // The arguments are captured now, but they are only turned into Lua values when the task
        // runs on the Lua thread.
        TPNEnvironmentBase.dispatchTask(new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();
                L.rawGet(LuaState.REGISTRYINDEX, reference);
                for (Object arg : args) {
                    pushValue(L, arg);
                }
                // Results are discarded. An error raised by the function surfaces from the flush
                // that runs this task.
                L.call(args.length, 0);
            }
        });
    }

    /**
     * Frees the function's registry slot on the Lua thread, after the calls already queued for it.
     */
    public void release() {
        TPNEnvironmentBase.dispatchTask(runtime -> runtime.getLuaState().unref(LuaState.REGISTRYINDEX, reference));
    }

    /**
     * Numbers all become Lua doubles, so a long above 2^53 loses precision. Unknown types are
     * pushed as Java objects.
     */
    private static void pushValue(LuaState L, Object value) {
        if (value == null) {
            L.pushNil();
        } else if (value instanceof Boolean) {
            L.pushBoolean((Boolean) value);
        } else if (value instanceof Number) {
            L.pushNumber(((Number) value).doubleValue());
        } else if (value instanceof String) {
            L.pushString((String) value);
        } else if (value instanceof Map) {
            L.newTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                pushValue(L, entry.getKey());
                pushValue(L, entry.getValue());
                // The key and value sit on top of the stack with the new table just below them, at
                // -3.
                L.rawSet(-3);
            }
        } else if (value instanceof List) {
            L.newTable();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                pushValue(L, list.get(i));
                // A Lua sequence starts at 1, so list element 0 goes to t[1]. A null element
                // leaves a hole at its index.
                L.rawSet(-2, i + 1);
            }
        } else {
            L.pushJavaObject(value);
        }
    }
}
