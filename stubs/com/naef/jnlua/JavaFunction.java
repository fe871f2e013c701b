/*
 * Stand-in for JNLua's JavaFunction (the Lua binding of the engine): a Java function callable from Lua.
 * It sees its arguments at stack indices 1..n and returns how many results it left on top.
 */
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState luaState);
}
