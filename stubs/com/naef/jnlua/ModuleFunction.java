/*
 * Stand-in for the engine's ModuleFunction: a named Java function of a plug-in's module table.
 */
package com.naef.jnlua;

public class ModuleFunction implements NamedJavaFunction {
    private final String name;
    private final JavaFunction function;

    public ModuleFunction(String name, JavaFunction function) {
        this.name = name;
        this.function = function;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState luaState) {
        return function.invoke(luaState);
    }
}
