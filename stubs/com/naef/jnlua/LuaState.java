/*
 * Stand-in for JNLua's LuaState (the Lua binding of the engine), plus the engine's extras
 * (pushModuleTable, checkBundle, checkArray, pushSetAsTable). The Lua work is handed on to LuaJ;
 * this class keeps JNLua's stack: a JavaFunction sees its arguments at indices 1..n and returns
 * how many results it left on top. Only the members that the plug-ins and the engine call.
 */
package com.naef.jnlua;

import android.os.Bundle;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Keeps its own Java-side value stack over a LuaJ state rather than a native Lua state as JNLua
 * does. Each Java function called from Lua gets a frame starting at base and holding its
 * arguments. callJava copies the top count values as the results, then drops the frame and
 * restores the caller's base, so a function must leave its results on top.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;
    public static final int REFNIL = -1;
    public static final int MULTRET = -1;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final ArrayList<LuaValue> stack = new ArrayList<>();
    private int base = 0;
    private int nextRef = 1;

    // Java maps pushed with pushJavaObject are indexed by their keys
    private static final LuaTable MAP_METATABLE = new LuaTable();

    static {
        MAP_METATABLE.set(LuaValue.INDEX, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue map, LuaValue key) {
                return CoerceJavaToLua.coerce(((Map<?, ?>) map.touserdata()).get(key.tojstring()));
            }
        });
    }

    // -- Stack

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = index > 0 ? base + index - 1 : stack.size() + index;
        return index != 0 && i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void setTop(int index) {
        int size = index >= 0 ? base + index : stack.size() + index + 1;
        while (stack.size() > size) {
            popValue();
        }
        while (stack.size() < size) {
            push(LuaValue.NIL);
        }
    }

    public void pop(int count) {
        setTop(-count - 1);
    }

    public void pushValue(int index) {
        push(value(index));
    }

    // -- Push

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(toLuaFunction(function));
    }

    public void pushJavaObject(Object object) {
        push(object instanceof Map ? LuaValue.userdataOf(object, MAP_METATABLE) : CoerceJavaToLua.coerce(object));
    }

    public void newTable() {
        push(new LuaTable());
    }

    /** The engine's extra: a set of strings as a sequence. */
    public void pushSetAsTable(Set<String> set) {
        LuaTable table = new LuaTable();
        for (String s : set) {
            table.insert(0, LuaValue.valueOf(s));
        }
        push(table);
    }

    /** The engine's extra: a plug-in's module table of functions, left on the stack. */
    public int pushModuleTable(NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), toLuaFunction(function));
        }
        push(module);
        return 1;
    }

    /** Makes the (dotted) global table, fills it with the functions and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue table = globals;
        for (String part : moduleName.split("\\.")) {
            LuaValue next = table.get(part);
            if (!next.istable()) {
                next = new LuaTable();
                table.set(part, next);
            }
            table = next;
        }
        for (NamedJavaFunction function : functions) {
            table.set(function.getName(), toLuaFunction(function));
        }
        globals.get("package").get("loaded").set(moduleName, table);
        push(table);
    }

    // -- Tables

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = value(index);
        table.rawset(key, popValue());
    }

    public void rawSet(int index) {
        LuaValue table = value(index);
        LuaValue v = popValue();
        table.rawset(popValue(), v);
    }

    public int length(int index) {
        return value(index).rawlen();
    }

    // -- Read

    public LuaType type(int index) {
        return LuaType.of(value(index));
    }

    /** As in JNLua: a missing argument (none, past the top) is not nil. */
    public boolean isNil(int index) {
        return Math.abs(index) <= getTop() && value(index).isnil();
    }

    public boolean isNoneOrNil(int index) {
        return value(index).isnil();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    // -- Check

    private LuaRuntimeException argError(int index, String expected) {
        return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got "
                + value(index).typename() + ")");
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argError(index, type.displayText());
        }
    }

    public String checkString(int index) {
        if (!value(index).isstring()) {
            throw argError(index, "string");
        }
        return value(index).tojstring();
    }

    public double checkNumber(int index) {
        if (!value(index).isnumber()) {
            throw argError(index, "number");
        }
        return value(index).todouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return value(index).toboolean();
    }

    /** The engine's extra: a Lua sequence as a list of the given type. */
    public <T> ArrayList<T> checkArray(int index, Class<T> type) {
        checkType(index, LuaType.TABLE);
        LuaValue table = value(index);
        ArrayList<T> list = new ArrayList<>();
        for (int i = 1; i <= table.rawlen(); i++) {
            LuaValue v = table.rawget(i);
            list.add(type.cast(type == String.class ? v.tojstring() : toJava(v)));
        }
        return list;
    }

    /** The engine's extra: a Lua table as a Bundle (numbers as doubles, tables as bundles). */
    public Bundle checkBundle(int index) {
        checkType(index, LuaType.TABLE);
        return toBundle(value(index));
    }

    private static Bundle toBundle(LuaValue table) {
        Bundle bundle = new Bundle();
        for (Varargs entry = table.next(LuaValue.NIL); !entry.arg1().isnil(); entry = table.next(entry.arg1())) {
            String key = entry.arg1().tojstring();
            LuaValue v = entry.arg(2);
            if (v.isboolean()) {
                bundle.putBoolean(key, v.toboolean());
            } else if (v.type() == LuaValue.TNUMBER) {
                bundle.putDouble(key, v.todouble());
            } else if (v.istable()) {
                bundle.putBundle(key, toBundle(v));
            } else {
                bundle.putString(key, v.tojstring());
            }
        }
        return bundle;
    }

    private static Object toJava(LuaValue v) {
        switch (v.type()) {
            case LuaValue.TBOOLEAN: return v.toboolean();
            case LuaValue.TNUMBER: return v.todouble();
            case LuaValue.TSTRING: return v.tojstring();
            case LuaValue.TUSERDATA: return v.touserdata();
            default: return null;
        }
    }

    // -- Calls

    /** Compiles a chunk and pushes it as a function. */
    public void load(String chunk, String chunkName) {
        try {
            push(globals.load(chunk, chunkName));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    /** Calls the function below the nargs arguments on top; pushes nresults results (MULTRET: all). */
    public void call(int nargs, int nresults) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        LuaValue function = popValue();
        Varargs results;
        try {
            results = function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
        int count = nresults == MULTRET ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            push(results.arg(i));
        }
    }

    public int ref(int index) {
        LuaValue v = popValue();
        if (v.isnil()) {
            return REFNIL;
        }
        // Refs only count up from 1, are shared by every table this state refs into, and are never
        // handed out again after unref, unlike Lua's luaL_ref, which reuses freed refs.
        int ref = nextRef++;
        value(index).rawset(ref, v);
        return ref;
    }

    public void unref(int index, int ref) {
        value(index).rawset(ref, LuaValue.NIL);
    }

    private LuaValue toLuaFunction(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return callJava(function, args);
            }
        };
    }

    private Varargs callJava(JavaFunction function, Varargs args) {
        int savedBase = base;
        int frame = stack.size();
        base = frame;
        try {
            for (int i = 1; i <= args.narg(); i++) {
                push(args.arg(i));
            }
            int count = function.invoke(this);
            LuaValue[] results = stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]);
            return LuaValue.varargsOf(results);
        } catch (LuaError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            while (stack.size() > frame) {
                popValue();
            }
            base = savedBase;
        }
    }

    /** Pops a key and pushes the table's next key and value; answers false (pushing nothing) at the end. */
    public boolean next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }
}
