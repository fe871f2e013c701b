/*
 * Tests the omniata Lua module by reading what it handed to the Omniata SDK class: its static
 * events list, channels map, apiKey, userId, org and pushRegistrationId. The referrer test seeds
 * SharedPreferences, and the channel tests read a Lua global after flush().
 */
package plugin.omniata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.omniata.android.sdk.Omniata;
import com.omniata.android.sdk.Omniata.Event;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.love2d.android.GameTestCase;

public class LuaLoaderTest extends GameTestCase {
    @Before
    public void requireOmniata() {
        // These are static fields, so they keep values between tests in the same JVM unless reset
        // here.
        Omniata.events.clear();
        Omniata.channels.clear();
        Omniata.apiKey = null;
        Omniata.pushRegistrationId = null;
        lua("omniata = require 'plugin.omniata'");
    }

    @Test
    public void initSendsTheStoredReferrerOnce() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("OmniataReferrer", Context.MODE_PRIVATE);
        // The stored referrer leads init to send exactly one referral_attribution event. Its pairs
        // are URL-decoded ("a%20b" becomes "a b"), and the "empty" pair with no '=' is dropped,
        // which gives 2 attributes. The stored value is removed, so the second init sends nothing.
        prefs.edit().putString("referrer", "utm_source=a%20b&utm_medium=cpc&empty").commit();

        lua("omniata.init('key', 'user', 'org')");
        assertEquals("key/user/org", Omniata.apiKey + "/" + Omniata.userId + "/" + Omniata.org);
        assertEquals(1, Omniata.events.size());
        Event event = Omniata.events.get(0);
        assertEquals("referral_attribution", event.type);
        assertEquals(2, event.attributes.length());
        assertEquals("a b", event.attributes.getString("utm_source"));
        assertEquals("cpc", event.attributes.getString("utm_medium"));
        assertFalse(prefs.contains("referrer"));

        lua("omniata.init('key', 'user', 'org')");
        assertEquals(1, Omniata.events.size());
    }

    @Test
    public void trackSendsEventsWithTheirAttributes() throws Exception {
        lua("omniata.init('key', 'user', 'org')");
        // These calls produce five events in call order. trackLoad() with no table still sends an
        // empty attribute object, and trackRevenue without a table sends none.
        lua("omniata.track('level_start', {level = 3, mode = 'arcade', hard = true})"
                + " omniata.trackLoad() omniata.trackLoad({from = 'menu'})"
                + " omniata.trackRevenue(0.99, 'USD') omniata.trackRevenue(2, 'EUR', {item = 'coins'})");
        assertEquals(5, Omniata.events.size());

        Event track = Omniata.events.get(0);
        assertEquals("level_start", track.type);
        // The level comes back through getInt even though LuaToJson stores Lua numbers as doubles.
        assertEquals(3, track.attributes.getInt("level"));
        assertEquals("arcade", track.attributes.getString("mode"));
        assertTrue(track.attributes.getBoolean("hard"));

        assertEquals("load", Omniata.events.get(1).type);
        assertEquals(0, Omniata.events.get(1).attributes.length());
        assertEquals("menu", Omniata.events.get(2).attributes.getString("from"));

        Event revenue = Omniata.events.get(3);
        // The first revenue has amount 0.99 and no attributes. The second shows Lua's 2 arriving
        // as 2.0, along with its item attribute.
        assertEquals("revenue 0.99 USD 0", revenue.type + " " + revenue.amount + " " + revenue.currency
                + " " + revenue.attributes.length());
        revenue = Omniata.events.get(4);
        assertEquals("2.0 EUR coins", revenue.amount + " " + revenue.currency + " " + revenue.attributes.getString("item"));
    }

    @Test
    public void channelHandsItsMessagesToTheCallback() throws Exception {
        // Channel 7 is given a JSON array before the call. The callback receives it after flush,
        // and it reads back as the same JSON text.
        Omniata.channels.put(7, new JSONArray("[{\"text\":\"hi\"}]"));
        lua("omniata.init('key', 'user', 'org')");
        lua("omniata.setChannelCallback(function(messages) got = messages end) omniata.channel(7)");
        flush();
        assertEquals("[{\"text\":\"hi\"}]", lua("return got"));
    }

    @Test
    public void channelErrors() {
        // Calling channel before any callback is set raises a Lua error, which pcall turns into a
        // message to match.
        assertEquals("No channel callback defined.",
                lua("local ok, e = pcall(omniata.channel, 7) return e:match('No channel callback defined%.')"));

        // With no init and no data for channel 7, the callback still runs and receives nil.
        lua("omniata.setChannelCallback(function(messages) called, got = true, messages end) omniata.channel(7)");
        flush();
        assertEquals("true nil", lua("return tostring(called) .. ' ' .. tostring(got)"));
    }

    @Test
    public void enablePushNotificationsKeepsTheRegistrationId() {
        lua("omniata.init('key', 'user', 'org') omniata.enablePushNotifications('reg-1')");
        assertEquals("reg-1", Omniata.pushRegistrationId);
    }
}
