/*
 * Tests the firebase_auth Lua module through GameTestCase. Each test runs Lua chunks that pass the
 * shared cb to an auth function, flushes the queued callbacks, and reads the "ok value" string
 * that cb stored in the global got. The Google pages are answered by googlePage, which replies to
 * the intent the activity started for a result. The assertions follow two signed-in users: the
 * game user and the cross-app user.
 */
package plugin.firebase_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.love2d.android.GameTestCase;

public class LuaLoaderTest extends GameTestCase {
    /**
     * Every test starts from this init (production server, keep the Google e-mail). cb joins ok
     * and value with tostring, so a nil value reads as "true nil".
     */
    @Before
    public void initAndLogOut() {
        // users stay signed in between tests, as on a device: each test starts logged out
        lua("auth = require 'plugin.firebase_auth' auth.init({useDevAuthServer = false, keepGoogleEmail = true})"
                + " auth.logout() function cb(ok, v) got = tostring(ok) .. ' ' .. tostring(v) end");
    }

    /** Runs a chunk whose callback is cb, delivers it and answers "ok value". */
    private String call(String chunk) {
        // Clearing got first means a callback that never fires leaves "return got" as null, not a
        // string left over from an earlier call.
        lua("got = nil " + chunk);
        // Callbacks only run at the flush. Because queued callbacks run in order, got ends up
        // holding the result of the last one.
        flush();
        return lua("return got");
    }

    /** Plays the Google sign-in page: answers it with an id token, or with a status code when null. */
    private Intent googlePage(String idToken, int statusCode) {
        // This takes the most recently started for-result intent, so each googlePage call must
        // follow a loginWithGoogle or linkWithGoogle in the same test.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With a token, the reply is RESULT_OK carrying EXTRA_ID_TOKEN. With null, it is
        // RESULT_CANCELED carrying the status code; for example, 12501 shows up in the "Login
        // failed with code 12501" message.
        Intent data = idToken != null ? new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken)
                : new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, statusCode);
        shadowOf(activity).receiveResult(page, idToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return page;
    }

    @Test
    public void initUsesTheProdServerAndKeepsItsFirstOptions() {
        // This second init asks for the dev server and no e-mail. The assertions below show that
        // the first init's options still hold: the user lands on the "prodAuthServer" app, and the
        // Google page still requests the e-mail.
        lua("auth.init({useDevAuthServer = true, keepGoogleEmail = false})");
        assertTrue(call("auth.loginWithFacebook('init-user', cb)").startsWith("true "));
        assertEquals("init-user", FirebaseAuth.getInstance(FirebaseApp.getInstance("prodAuthServer")).getCurrentUser().getUid());

        lua("auth.loginWithGoogle(cb)");
        // The page is answered as cancelled only so that its intent extras can be read.
        Intent page = googlePage(null, 12501);
        assertEquals("000000000000-toilettreasures.apps.googleusercontent.com", page.getStringExtra("serverClientId"));
        assertTrue(page.getBooleanExtra("requestEmail", false));
    }

    @Test
    public void loginWithInstallationSignsInAnonymouslyOnce() {
        // The value passed to cb equals getGameUserId, so an anonymous login reports the new game
        // uid. A second anonymous login is refused while that user is signed in.
        String uid = call("auth.loginWithInstallation(cb)");
        assertTrue(uid.startsWith("true "));
        assertEquals("true", lua("return tostring(auth.isAnonymous())"));
        assertEquals(uid, "true " + lua("return auth.getGameUserId()"));
        assertEquals("false Log in Anonymously failed. User is already logged in.", call("auth.loginWithInstallation(cb)"));
    }

    @Test
    public void loginToGameServerSignsInTheTokensUser() {
        // An empty token is rejected. For 'gamer-7' the reported value and the game uid both equal
        // the token string, and the user is not anonymous.
        assertEquals("false The custom token format is incorrect.", call("auth.loginToGameServer('', cb)"));
        assertEquals("true gamer-7", call("auth.loginToGameServer('gamer-7', cb)"));
        assertEquals("gamer-7", lua("return auth.getGameUserId()"));
        assertEquals("false", lua("return tostring(auth.isAnonymous())"));
    }

    @Test
    public void loginWithEmailAndPasswordSignsUpThenIn() {
        // The value passed on this first e-mail login equals the cross-app id token fetched right
        // after it.
        String token = call("auth.loginWithEmailAndPassword('ana@mail.com', 'secret', cb)");
        assertEquals(token, call("auth.fetchCrossAppUserIdToken(cb)"));
        assertEquals("false Log in with E-mail failed. User is already logged in.",
                call("auth.loginWithEmailAndPassword('ana@mail.com', 'secret', cb)"));
        // Once the first call has created the account, the same e-mail with another password is
        // refused as already in use, and no cross-app user is left. An empty e-mail is refused,
        // and the right password returns the same token as before.
        lua("auth.logoutCross()");
        assertEquals("false The email address is already in use by another account.",
                call("auth.loginWithEmailAndPassword('ana@mail.com', 'wrong', cb)"));
        assertNull(lua("return auth.getCrossAppUserId()"));
        assertEquals("false Log in with E-mail failed: No username and/or password.",
                call("auth.loginWithEmailAndPassword('', 'secret', cb)"));
        assertEquals(token, call("auth.loginWithEmailAndPassword('ana@mail.com', 'secret', cb)"));
    }

    @Test
    public void loginWithFacebookAndGoogle() {
        // The Facebook id given becomes the cross-app uid.
        String token = call("auth.loginWithFacebook('fb-ana', cb)");
        assertEquals(token, call("auth.fetchCrossAppUserIdToken(cb)"));
        assertEquals("fb-ana", lua("return auth.getCrossAppUserId()"));
        lua("auth.logoutCross() auth.loginWithGoogle(cb)");
        // The cancelled reply is only delivered to cb at the flush, which is why got is read after
        // flush() rather than through call().
        googlePage(null, 12501);
        flush();
        assertEquals("false Login failed with code 12501 and message SIGN_IN_CANCELLED", lua("return got"));

        lua("auth.loginWithGoogle(cb)");
        // Answered with an id token, the Google login reports "true ..." with the same value that
        // fetchCrossAppUserIdToken returns next.
        googlePage("google-ana", 0);
        flush();
        String token2 = lua("return got");
        assertTrue(token2.startsWith("true "));
        assertEquals(token2, call("auth.fetchCrossAppUserIdToken(cb)"));
    }

    @Test
    public void linksAddSignInsToTheCrossAppUser() {
        // With no cross-app user signed in, linking by e-mail or Google fails.
        assertEquals("false Link with Email failed. No account to link with.",
                call("auth.linkWithEmailAndPassword('bo@mail.com', 'pw', cb)"));
        lua("auth.linkWithGoogle(cb)");
        googlePage("google-bo", 0);
        flush();
        assertEquals("false Link with Google failed. No account to link with.", lua("return got"));

        // linkWithFacebook succeeds here and reports fb-bo. The e-mail and Google links that
        // follow report the same uid, so they attach to that user.
        assertEquals("true fb-bo", call("auth.linkWithFacebook('fb-bo', cb)"));
        assertEquals("true fb-bo", call("auth.linkWithEmailAndPassword('bo@mail.com', 'pw', cb)"));
        lua("auth.linkWithGoogle(cb)");
        googlePage("google-bo", 0);
        flush();
        assertEquals("true fb-bo", lua("return got"));

        lua("auth.logoutCross()");
        // Signing in by the linked e-mail brings back cross-app uid fb-bo, which shows the e-mail
        // belongs to that user.
        call("auth.loginWithEmailAndPassword('bo@mail.com', 'pw', cb)");
        assertEquals("fb-bo", lua("return auth.getCrossAppUserId()"));
        // As another Facebook user, linking the e-mail already held by fb-bo is refused. The link
        // callback runs inside call's flush, before the e-mail link's result overwrites got.
        lua("auth.logoutCross() auth.linkWithFacebook('fb-other', cb)");
        assertEquals("false This credential is already associated with a different user account.",
                call("auth.linkWithEmailAndPassword('bo@mail.com', 'pw', cb)"));
    }

    @Test
    public void idsAndIdTokens() {
        // With nobody signed in, both id-token fetches fail with the same message.
        String none = "false Failed to get idToken: User not logged in.";
        assertEquals(none, call("auth.fetchGameUserIdToken(cb)"));
        assertEquals(none, call("auth.fetchCrossAppUserIdToken(cb)"));
        assertNull(lua("return auth.getCrossAppUserId()"));

        call("auth.loginWithInstallation(cb)");
        // getGameUserIdToken returns the same token as fetch. The forced refresh returns a new
        // one, and later fetches return that new token.
        String token = call("auth.fetchGameUserIdToken(cb)");
        assertEquals(token, call("auth.getGameUserIdToken(cb)"));
        String newToken = call("auth.getGameUserIdTokenWithForceRefresh(cb)");
        assertNotEquals(token, newToken);
        assertEquals(newToken, call("auth.fetchGameUserIdToken(cb)"));

        // The cross-app user's token differs from the game user's token.
        String crossToken = call("auth.loginWithFacebook('fb-cy', cb)");
        assertEquals("fb-cy", lua("return auth.getCrossAppUserId()"));
        assertEquals(crossToken, call("auth.getCrossAppUserIdToken(cb)"));
        assertNotEquals(newToken, crossToken);
    }

    @Test
    public void logoutsSignOutGameCrossOrBoth() {
        // Both logins run in one chunk. logoutGame clears only the game user and leaves fb-dee as
        // the cross-app user.
        String login = "auth.loginWithInstallation(cb) auth.loginWithFacebook('fb-dee', cb) ";
        call(login + "auth.logoutGame()");
        assertNull(lua("return auth.getGameUserId()"));
        assertEquals("fb-dee", lua("return auth.getCrossAppUserId()"));
        call("auth.logoutCross()");
        assertNull(lua("return auth.getCrossAppUserId()"));
        lua("auth.loginWithGoogle(cb)");
        googlePage("google-dee", 0);
        // The Google reply signs an account into GoogleSignInApi. logoutAuth then clears the
        // cross-app user and that account, but keeps the game user, while logout clears both
        // users.
        assertNotNull(Auth.GoogleSignInApi.getSignedInAccount());
        call("auth.loginWithInstallation(cb) auth.logoutAuth()");
        assertNull(lua("return auth.getCrossAppUserId()"));
        assertNull(Auth.GoogleSignInApi.getSignedInAccount());
        assertNotNull(lua("return auth.getGameUserId()"));
        lua("auth.logout()");
        assertNull(lua("return auth.getGameUserId()"));
        assertNull(lua("return auth.getCrossAppUserId()"));
    }
}
