/*
 * Stand-in for JNLua's LuaRuntimeException (the Lua binding of the engine): a Lua error seen from Java.
 * Thrown by a JavaFunction, it becomes a Lua error with its message.
 */
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String msg) {
        super(msg);
    }

    public LuaRuntimeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
