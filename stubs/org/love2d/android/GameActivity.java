/*
 * Stand-in for the engine's GameActivity (the LÖVE-based engine for Android): an Activity holding the
 * game's Lua state. `require "plugin.X"` creates the Java class plugin.X.LuaLoader and calls it with the
 * module name; its answer is the module. Lua has love.thread.flushCallbacks(). The activity hands itself,
 * its lifecycle and its activity results to the TPN library, and runs the game's main.lua, whose path
 * is given by the intent's extra "main".
 */
package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class GameActivity extends Activity {
    public static final String EXTRA_MAIN = "main";

    private LuaState L;

    public LuaState getLuaState() {
        return L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TPNEnvironmentBase.setActivity(this);

        L = new LuaState();
        L.getGlobal("package");
        L.getField(-1, "searchers");
        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return findPlugin(L);
            }
        });
        L.rawSet(-2, L.length(-2) + 1);
        L.pop(2);

        L.register("love.thread", new NamedJavaFunction[]{
                new ModuleFunction("flushCallbacks", TPNEnvironmentBase::flushCallbacks)
        });
        L.pop(1);

        TPNEnvironmentBase.onCreate();

        String main = getIntent().getStringExtra(EXTRA_MAIN);
        if (main != null) {
            try {
                L.load(new String(Files.readAllBytes(Paths.get(main)), "UTF-8"), "@" + main);
            } catch (IOException e) {
                throw new LuaRuntimeException(e);
            }
            L.call(0, 0);
        }
    }

    /** The package searcher for plug-ins: plugin.X is the Java class plugin.X.LuaLoader. */
    private int findPlugin(LuaState L) {
        String name = L.checkString(1);
        try {
            L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            L.pushString("\n\tno class '" + name + ".LuaLoader'");
        } catch (InvocationTargetException e) {
            throw new LuaRuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new LuaRuntimeException(e);
        }
        return 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TPNEnvironmentBase.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TPNEnvironmentBase.onResume();
    }

    @Override
    protected void onPause() {
        TPNEnvironmentBase.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        TPNEnvironmentBase.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TPNEnvironmentBase.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TPNEnvironmentBase.onActivityResult(requestCode, resultCode, data);
    }
}
