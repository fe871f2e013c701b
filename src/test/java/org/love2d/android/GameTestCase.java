package org.love2d.android;

import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs game code in the engine stand-in, as a game's Lua would call the plug-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void startGame() {
        // Every test gets a new activity, driven to resumed before the test body runs.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endGame() {
        // The activity is taken through its whole shutdown, so plug-ins see the game end.
        controller.pause().stop().destroy();
    }

    /** Runs a chunk of Lua; answers its first result as a string, or null. */
    protected String lua(String chunk) {
        LuaState L = activity.getLuaState();
        // A chunk name starting with "=" is used as is, so errors read "test:<line>".
        L.load(chunk, "=test");
        // Exactly one result is kept. A chunk with no return answers nil, and a Lua error is
        // thrown as LuaRuntimeException.
        L.call(0, 1);
        // Booleans and tables answer null here, so chunks wrap such results in tostring.
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }

    /** Delivers the pending plug-in callbacks, as the engine's loop does. */
    protected void flush() {
        lua("love.thread.flushCallbacks()");
    }
}
