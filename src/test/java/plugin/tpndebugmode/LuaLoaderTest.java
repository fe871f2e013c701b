/*
 * Checks that debugmode.isEnabled follows the system property debug.draderex.debugmode: false when
 * it is unset, true after it is overridden.
 */
package plugin.tpndebugmode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.love2d.android.GameTestCase;
import org.robolectric.shadows.ShadowSystemProperties;

public class LuaLoaderTest extends GameTestCase {
    @Test
    public void isEnabledFollowsTheDebugModeProperty() {
        lua("debugmode = require 'plugin.tpndebugmode'");
        assertEquals("false", lua("return tostring(debugmode.isEnabled())"));

        // The second call sees the override without requiring the module again, so the property is
        // read on each call.
        ShadowSystemProperties.override("debug.draderex.debugmode", "true");
        assertEquals("true", lua("return tostring(debugmode.isEnabled())"));
    }
}
