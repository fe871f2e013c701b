package org.love2d.android;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs examples/main.lua in the engine stand-in (README). Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void runMainLua() {
        Intent intent = new Intent().putExtra(GameActivity.EXTRA_MAIN, "examples/main.lua");
        // There are no assertions. The test passes if the script runs without throwing while
        // setup() starts the activity.
        Robolectric.buildActivity(GameActivity.class, intent).setup();
    }
}
