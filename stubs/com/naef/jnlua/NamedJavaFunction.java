/*
 * Stand-in for JNLua's NamedJavaFunction (the Lua binding of the engine).
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
