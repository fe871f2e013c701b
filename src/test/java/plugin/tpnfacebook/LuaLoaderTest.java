/*
 * Tests the tpnfacebook Lua module. Setup clears the current access token and sets a listener that
 * stores each event in the global last. answer() plays the device's reply to the last page opened
 * for a result and then flushes, so last holds the resulting event, whose fields each test reads.
 */
package plugin.tpnfacebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.LuaRuntimeException;

import org.junit.Before;
import org.junit.Test;
import org.love2d.android.GameTestCase;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class LuaLoaderTest extends GameTestCase {
    @Before
    public void loadPlugin() {
        // The current token is static and would otherwise carry a login over from an earlier test.
        AccessToken.setCurrentAccessToken(null);
        lua("fb = require 'plugin.tpnfacebook'; fb.setFBConnectListener(function(e) last = e end)");
    }

    /** The device answers the page that was opened last. */
    private Intent answer(int resultCode, Intent data) {
        ShadowActivity device = shadowOf(activity);
        // This takes the most recent for-result intent, so each answer must follow the call that
        // opened that page.
        Intent page = device.getNextStartedActivityForResult().intent;
        device.receiveResult(page, resultCode, data);
        flush();
        return page;
    }

    private void logIn() {
        lua("fb.login({'public_profile', 'email'})");
        // The user_id extra 1001 becomes the token's userId and the Graph id seen in later
        // requests.
        answer(RESULT_OK, new Intent().putExtra("user_id", "1001"));
    }

    @Test
    public void sessionLogsInAndOut() {
        logIn();
        // A successful login reports name fbconnect, type session, phase login. logout reports
        // phase logout.
        assertEquals("fbconnect session login", lua("return last.name..' '..last.type..' '..last.phase"));

        lua("fb.logout()");
        assertEquals("logout", lua("return last.phase"));
    }

    @Test
    public void loginCancelledOrFailed() {
        lua("fb.login({'public_profile'})");
        answer(RESULT_CANCELED, null);
        assertEquals("loginCancelled", lua("return last.phase"));

        // A cancelled reply with no data gives loginCancelled. One carrying an "error" extra gives
        // loginFailed with that text as detail, and no token is left either way.
        lua("fb.login({'public_profile'}, true)");
        answer(RESULT_CANCELED, new Intent().putExtra("error", "no network"));
        assertEquals("loginFailed no network", lua("return last.phase..' '..last.detail"));
        assertEquals("false", lua("return tostring(fb.hasAccessToken())"));
    }

    @Test
    public void currentAccessTokenAfterLogin() {
        assertEquals("nil false", lua("return tostring(fb.getCurrentAccessToken())..' '..tostring(fb.hasAccessToken())"));

        logIn();
        // The granted permissions are sorted so the joined string does not depend on their order.
        lua("t = fb.getCurrentAccessToken(); table.sort(t.grantedPermissions)");
        // The token carries appId 1234567890, userId 1001, both requested permissions as granted
        // and no declined ones.
        assertEquals("true 1234567890 1001 email,public_profile 0",
                lua("return tostring(fb.hasAccessToken())..' '..t.appId..' '..t.userId..' '"
                        + "..table.concat(t.grantedPermissions, ',')..' '..#t.declinedPermissions"));
        assertTrue(lua("return t.token").length() > 8);
    }

    @Test
    public void graphRequestsWithToken() {
        logIn();
        // Request results arrive through queued callbacks, so each check follows a flush.
        lua("fb.request('me', 'POST', {nickname = 'Ana'})");
        flush();
        // If last is not a request event, the and-expression yields false, which reads "false" and
        // fails the check.
        assertEquals("{\"success\":true}", lua("return last.type == 'request' and last.response"));

        lua("fb.request('me', 'GET', {})");
        flush();
        // The GET returns the id and the nickname the POST stored. After DELETE, the GET returns
        // the id only.
        assertEquals("1001 Ana", lua("local r = last.response; return r:match('\"id\":\"(%d+)\"')..' '..r:match('\"nickname\":\"(%a+)\"')"));

        lua("fb.request('me', 'DELETE', {}); fb.request('me', 'GET', {})");
        flush();
        assertEquals("{\"id\":\"1001\"}", lua("return last.response"));
    }

    @Test
    public void graphErrors() {
        lua("fb.request('me', 'GET', {})");
        flush();
        // Without a login, the request reports an error with code 104, sub-code -1, and the same
        // text as message and response.
        assertEquals("true 104 -1 An access token is required to request this resource. Please log in to Facebook.",
                lua("return tostring(last.isError)..' '..last._errorCode..' '..last._subErrorCode..' '..last._errorMessage..' '..last.response"));

        try {
            // PUT is refused at the call itself with a Lua error, not through the listener.
            lua("fb.request('me', 'PUT', {})");
            throw new AssertionError("PUT was accepted");
        } catch (LuaRuntimeException e) {
            assertTrue(e.getMessage().contains("Unsupported HTTP Method: PUT"));
        }
    }

    @Test
    public void dialogsAnswer() {
        // The requests dialog passes the recipients as a string list and sends filter as the
        // "filters" extra. The answer's "to" list comes back as last.response and requestId as
        // last.requestId.
        lua("fb.showDialog('requests', {to = {'7', '8'}, title = 'Help', message = 'Come', data = 'd', filter = 'APP_USERS'})");
        Intent page = answer(RESULT_OK, new Intent().putExtra("requestId", "r1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("7", "8"))));
        assertEquals("[7, 8] Help APP_USERS", page.getStringArrayListExtra("to") + " "
                + page.getStringExtra("title") + " " + page.getStringExtra("filters"));
        assertEquals("dialog r1 7,8", lua("return last.type..' '..last.requestId..' '..table.concat(last.response, ',')"));

        // The app_invites reply's didComplete extra is exposed as a boolean in last.response.
        lua("fb.showDialog('app_invites', {appLinkURL = 'https://example.com/app'})");
        answer(RESULT_OK, new Intent().putExtra("didComplete", true));
        assertEquals("true", lua("return tostring(last.response.didComplete)"));

        lua("fb.showDialog('feed', {link = 'https://example.com/level/3'})");
        page = answer(RESULT_OK, new Intent().putExtra("postId", "p9"));
        // The feed link goes to the page as a Uri, and the reply's postId becomes last.response.
        assertEquals(Uri.parse("https://example.com/level/3"), page.getParcelableExtra("link"));
        assertEquals("dialog p9", lua("return last.type..' '..last.response"));
    }

    @Test
    public void dialogCancelledOrBadFilter() {
        lua("fb.showDialog('feed', {link = 'https://example.com'})");
        // A cancelled dialog reply sets last.userCancelled.
        answer(RESULT_CANCELED, null);
        assertEquals("true", lua("return tostring(last.userCancelled)"));

        // An unsupported filter raises a Lua error before any page opens, so pcall returns false
        // with the message.
        assertEquals("false", lua("return tostring(pcall(fb.showDialog, 'requests', {filter = 'FRIENDS'}))"));
        assertTrue(lua("return select(2, pcall(fb.showDialog, 'requests', {filter = 'FRIENDS'}))")
                .contains("unsupported filter FRIENDS"));
    }

    @Test
    public void appEventsAreLogged() {
        // sentEvents is a static list, so it is cleared before counting the three events below.
        AppEventsLogger.sentEvents.clear();
        lua("fb.initAppEvents(); e, p = fb.getPreDefinedEvents(), fb.getEventParameters()");
        assertEquals("fb_mobile_level_achieved fb_level", lua("return e.achievedLevel..' '..p.level"));

        // Parameter keys come from getEventParameters. The numeric 1 is sent as the double 1.0,
        // trackWithValue puts 25 into _valueToSum, and logPurchase is called with ':' so fb is its
        // first argument.
        lua("fb.track(e.completedTutorial, {[p.success] = 1})");
        lua("fb.trackWithValue(e.spentCredits, 25, {[p.contentId] = 'sword'})");
        lua("fb:logPurchase(4.99, 'EUR')");
        Bundle tutorial = AppEventsLogger.sentEvents.get(0);
        Bundle credits = AppEventsLogger.sentEvents.get(1);
        Bundle purchase = AppEventsLogger.sentEvents.get(2);
        assertEquals("fb_mobile_tutorial_completion 1.0", tutorial.getString("_eventName") + " " + tutorial.getDouble("fb_success"));
        assertEquals("fb_mobile_spent_credits 25.0 sword", credits.getString("_eventName") + " "
                + credits.getDouble("_valueToSum") + " " + credits.getString("fb_content_id"));
        assertEquals("fb_mobile_purchase 4.99 EUR", purchase.getString("_eventName") + " "
                + purchase.getDouble("_valueToSum") + " " + purchase.getString("fb_currency"));
    }

    @Test
    public void deferredAppLink() {
        // With no deferred link, the callback runs at the flush with zero arguments, so
        // select('#', ...) is 0.
        lua("fb.fetchDeferredAppLink(function(...) n, link = select('#', ...), ... end)");
        flush();
        assertEquals("0", lua("return tostring(n)"));

        // The link's scheme, host, path, query, fragment and port are split into fields, and
        // original keeps the whole string.
        AppLinkData.setDeferredAppLink(Uri.parse("game://open.example.com:8080/level?id=3#top"));
        lua("fb.fetchDeferredAppLink(function(...) n, link = select('#', ...), ... end)");
        flush();
        assertEquals("game open.example.com /level id=3 top 8080 game://open.example.com:8080/level?id=3#top",
                lua("return link.scheme..' '..link.host..' '..link.path..' '..link.query..' '..link.fragment..' '"
                        + "..link.port..' '..link.original"));
    }
}
