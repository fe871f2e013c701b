package plugin.tpngoogleiap;

import br.com.draderex.tpnlibrary.DraderexIAPLuaWrapper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import plugin.tpnlibrarybase.LuaCallback;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction
{
	private DraderexIAPLuaWrapper wrapper;
	private GoogleIAP iap;

	@SuppressWarnings("WeakerAccess")
	public LuaLoader() {
		iap = new GoogleIAP();
		wrapper = new DraderexIAPLuaWrapper(iap);
    }

    @Override
	public int invoke(LuaState L) {
        // The wrapper builds the module table. init is passed in so it is bound to this loader's
        // GoogleIAP.
        return L.pushModuleTable(wrapper.createModuleFunctions(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return init(L);
            }
        }));
	}

	/**
	 * Initializes the system so it can make product requests and purchases from the store
	 * @param L The Lua State
	 * @return 0
	 */
	private int init(LuaState L) {
		// Argument 1 is the listener and argument 2 the key. checkString raises a Lua error when
		// the key is not a string.
		LuaCallback callback = LuaCallback.fromLua(L, 1);
		String key = L.checkString(2);

		iap.init(callback, key);

		return 0;
	}
}
