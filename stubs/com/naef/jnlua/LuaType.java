/*
 * Stand-in for JNLua's LuaType (the Lua binding of the engine), with LuaJ underneath.
 */
package com.naef.jnlua;

import org.luaj.vm2.LuaValue;

/**
 * Maps LuaJ type codes onto JNLua's types; any code not listed becomes NIL.
 */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

    static LuaType of(LuaValue value) {
        switch (value.type()) {
            case LuaValue.TBOOLEAN: return BOOLEAN;
            case LuaValue.TLIGHTUSERDATA: return LIGHTUSERDATA;
            case LuaValue.TNUMBER: return NUMBER;
            case LuaValue.TSTRING: return STRING;
            case LuaValue.TTABLE: return TABLE;
            case LuaValue.TFUNCTION: return FUNCTION;
            case LuaValue.TUSERDATA: return USERDATA;
            case LuaValue.TTHREAD: return THREAD;
            default: return NIL;
        }
    }

    public String displayText() {
        return name().toLowerCase();
    }
}
