/*
 * Exposes a Lua library with one function, isEnabled, which reads a boolean Android system
 * property for debug mode. The loader registers the library under whatever name Lua passes as the
 * first argument. isEnabled falls back to false whenever the property cannot be read.
 */
package plugin.tpndebugmode;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {
    public LuaLoader() {
    }

    /**
     * Registers the library under the name given as the first argument.
     */
    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new isEnabledFunction()
        };

        String libName = L.checkString(1);
        L.register(libName, luaFunctions);

        // Returns 1 because register leaves the library table on the Lua stack, and that table
        // becomes the module's value.
        return 1;
    }

    private class isEnabledFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isEnabled";
        }

        @Override
        public int invoke(LuaState L) {
            boolean isEnabled = false;

            // Any failure is caught below, whether the class is missing or the lookup or
            // invocation fails. In that case isEnabled stays false instead of raising a Lua error.
            try {
                // SystemProperties is hidden, so it is reached through reflection
                final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                final Method getBoolean = SystemProperties.getMethod("getBoolean", String.class, boolean.class);
                isEnabled = (Boolean) getBoolean.invoke(null, "debug.draderex.debugmode", false);
            } catch (Exception e) {
                Log.w("Corona", "Failed getting system property: " + e.toString());
            }

            L.pushBoolean(isEnabled);
            return 1;
        }
    }

}
