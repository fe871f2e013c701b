package plugin.omniata;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a Lua table of attributes (keys as strings; numbers, booleans and strings as values)
 * into a JSON object for the Omniata SDK.
 */
public class LuaToJson {

	/**
	 * Converts the table at index into a JSON object. Keys are read as strings. Values other than
	 * numbers, booleans and strings are skipped. The index must be absolute, because the pushes
	 * below would shift a relative one.
	 */
	public static JSONObject convertTableFromString(LuaState L, int index) {
		L.checkType(index, LuaType.TABLE);
		JSONObject attributes = new JSONObject();
		try {
			L.pushNil();
			while (L.next(index)) {
				// The key is copied before toString, so that a number key is never converted in
				// place, which would break next().
				L.pushValue(-2);
				String key = L.toString(-1);
				L.pop(1);
				switch (L.type(-1)) {
					case NUMBER: attributes.put(key, L.checkNumber(-1)); break;
					case BOOLEAN: attributes.put(key, L.toBoolean(-1)); break;
					case STRING: attributes.put(key, L.toString(-1)); break;
					// Nested tables, functions and other values are dropped silently.
					default: break;
				}
				L.pop(1);
			}
		} catch (JSONException e) {
			// A JSON failure, such as a non-finite number, is raised as a Lua error in the caller.
			throw new LuaRuntimeException(e);
		}
		return attributes;
	}

	/**
	 * @return the attributes at the index, or an empty object when the argument is missing or nil
	 */
	public static JSONObject convertTableFromStringOptional(LuaState L, int index) {
		if (L.isNoneOrNil(index)) {
			return new JSONObject();
		}
		return convertTableFromString(L, index);
	}
}
