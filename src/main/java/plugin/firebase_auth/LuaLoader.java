/*
 * Exposes FirebaseAuthenticator and GoogleAuthHelper to Lua as one module of named functions.
 * invoke builds the module table, init creates both helpers once from a config table, and every
 * other function reads its arguments from the Lua stack by position and forwards them.
 * Asynchronous calls return nothing to Lua and report later through a LuaCallback; getters push
 * one value. Several Lua names are kept as aliases of newer ones.
 */
package plugin.firebase_auth;

import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.LuaCallback;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess", "unused"})
public class LuaLoader implements JavaFunction {
    // Both stay null until init runs, so init must be the first module call.
    private FirebaseAuthenticator auth;
    private GoogleAuthHelper googleAuth;

    @Override
    public int invoke(LuaState L) {
        // Lua name to Java method table; getGameUserIdToken, getCrossAppUserIdToken and logoutAuth
        // are aliases of fetchGameUserIdToken, fetchCrossAppUserIdToken and logoutCross, and the
        // Lua name getGameUserIdTokenWithForceRefresh maps to
        // fetchGameUserIdTokenWithForceRefresh.
        ModuleFunction[] luaFunctions = new ModuleFunction[]{

                new ModuleFunction("init", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.init(L);
                    }
                }),
                new ModuleFunction("isAnonymous", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.isAnonymous(L);
                    }
                }),
                new ModuleFunction("loginWithInstallation", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.loginWithInstallation(L);
                    }
                }),
                new ModuleFunction("loginToGameServer", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.loginToGameServer(L);
                    }
                }),
                new ModuleFunction("loginWithEmailAndPassword", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.loginWithEmailAndPassword(L);
                    }
                }),
                new ModuleFunction("loginWithFacebook", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.loginWithFacebook(L);
                    }
                }),
                new ModuleFunction("loginWithGoogle", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.loginWithGoogle(L);
                    }
                }),
                new ModuleFunction("linkWithFacebook", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.linkWithFacebook(L);
                    }
                }),
                new ModuleFunction("linkWithGoogle", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.linkWithGoogle(L);
                    }
                }),
                new ModuleFunction("linkWithEmailAndPassword", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.linkWithEmailAndPassword(L);
                    }
                }),
                new ModuleFunction("getGameUserId", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.getGameUserId(L);
                    }
                }),
                new ModuleFunction("fetchGameUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.fetchGameUserIdToken(L);
                    }
                }),
                new ModuleFunction("logoutGame", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.logoutGame(L);
                    }
                }),
                new ModuleFunction("getGameUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.getGameUserIdToken(L);
                    }
                }),
                new ModuleFunction("getGameUserIdTokenWithForceRefresh", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.fetchGameUserIdTokenWithForceRefresh(L);
                    }
                }),
                new ModuleFunction("getCrossAppUserId", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.getCrossAppUserId(L);
                    }
                }),
                new ModuleFunction("fetchCrossAppUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.fetchCrossAppUserIdToken(L);
                    }
                }),
                new ModuleFunction("logoutCross", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.logoutCross(L);
                    }
                }),
                new ModuleFunction("getCrossAppUserIdToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.getCrossAppUserIdToken(L);
                    }
                }),
                new ModuleFunction("logoutAuth", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.logoutCross(L);
                    }
                }),
                new ModuleFunction("logout", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return LuaLoader.this.logout(L);
                    }
                })
        };

        // Registers the table as the module and returns the result count that the JNLua call
        // needs.
        return L.pushModuleTable(luaFunctions);
    }

    private int init(LuaState L) {
        // The config table is checked before the early return, so every call, even a repeated one,
        // must pass a table.
        Bundle luaConf = L.checkBundle(1);

        // Later calls keep the first configuration, e.g. init{useDevAuthServer=true} after init{}
        // still uses the prod app.
        if (auth != null)
            return 0;

        // Missing keys default to false, so init{} selects the prod auth app and omits the e-mail
        // scope.
        auth = new FirebaseAuthenticator(luaConf.getBoolean("useDevAuthServer", false));
        GameActivity activity = TPNEnvironment.getActivity();
        googleAuth = new GoogleAuthHelper(luaConf.getBoolean("keepGoogleEmail", false), activity);

        return 0;
    }

    private int loginWithInstallation(LuaState L) {
        // Anonymous login on the game session; the callback is Lua argument 1.
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.loginAnonymously(callback);

        return 0;
    }

    private int loginWithFacebook(LuaState L) {
        String customToken = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);
        auth.loginWithFacebook(customToken, callback);

        return 0;
    }

    private int loginWithGoogle(LuaState L) {
        // Starts the Google account picker; the Firebase login happens only after the activity
        // result arrives.
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        googleAuth.signIn(callback, TPNEnvironment.getActivity(), auth, false);

        return 0;
    }

    private int loginWithEmailAndPassword(LuaState L) {
        // Arguments are email, password and callback, in that order; checkString rejects a
        // non-string argument with a Lua error.
        String email = L.checkString(1);
        String password = L.checkString(2);
        LuaCallback callback = LuaCallback.fromLua(L, 3);
        auth.loginWithEmailAndPassword(email, password, callback);

        return 0;
    }

    private int linkWithFacebook(LuaState L) {
        String customToken = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);
        auth.linkWithFacebook(customToken, callback);

        return 0;
    }

    private int linkWithGoogle(LuaState L) {
        // Same picker flow as loginWithGoogle, but the chosen account is linked to the signed-in
        // cross-app user.
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        googleAuth.signIn(callback, TPNEnvironment.getActivity(), auth, true);

        return 0;
    }

    private int linkWithEmailAndPassword(LuaState L) {
        String email = L.checkString(1);
        String password = L.checkString(2);
        LuaCallback callback = LuaCallback.fromLua(L, 3);
        auth.linkWithEmailAndPassword(email, password, callback);

        return 0;
    }

    private int loginToGameServer(LuaState L) {
        // The custom token is argument 1 and the callback argument 2; success reports the game
        // UID.
        String customToken = L.checkString(1);
        LuaCallback callback = LuaCallback.fromLua(L, 2);
        auth.loginToGameServer(customToken, callback);

        return 0;
    }

    private int getCrossAppUserId(LuaState L) {
        // Synchronous: pushes the UID or nil and returns 1 for that single result.
        String userId = auth.getCrossAppUserId();
        if (userId == null) {
            L.pushNil();
        } else {
            L.pushString(userId);
        }

        return 1;
    }

    private int getGameUserId(LuaState L) {
        String userId = auth.getGameUserId();
        if (userId == null) {
            L.pushNil();
        } else {
            L.pushString(userId);
        }

        return 1;
    }

    private int fetchCrossAppUserIdToken(LuaState L) {
        // The token arrives later through the callback, so nothing is returned to Lua here.
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getCrossAppUserIdToken(callback);

        return 0;
    }

    /**
     * @deprecated use {@link #fetchCrossAppUserIdToken(LuaState)} instead
     */
    @Deprecated
    private int getCrossAppUserIdToken(LuaState L) {
        return fetchCrossAppUserIdToken(L);
    }

    private int fetchGameUserIdToken(LuaState L) {
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getGameUserIdToken(callback);

        return 0;
    }

    private int fetchGameUserIdTokenWithForceRefresh(LuaState L) {
        // Like fetchGameUserIdToken but bypasses the cached token.
        LuaCallback callback = LuaCallback.fromLua(L, 1);
        auth.getGameUserIdTokenWithForceRefresh(callback);

        return 0;
    }

    /**
     * @deprecated use {@link #fetchGameUserIdToken(LuaState)} instead
     */
    @Deprecated
    private int getGameUserIdToken(LuaState L) {
        return fetchGameUserIdToken(L);
    }

    private int isAnonymous(LuaState L) {
        // Pushes false both for a non-anonymous game user and when no game user is signed in.
        boolean isAnonymous = auth.isAnonymous();
        L.pushBoolean(isAnonymous);

        return 1;
    }

    /**
     * @deprecated use {@link #logoutCross(LuaState)} and {@link #logoutGame(LuaState)} instead
     */
    @Deprecated
    private int logout(LuaState L) {
        // Signs out the cross-app session (and Google) first, then the game session.
        logoutCross(L);
        logoutGame(L);

        return 0;
    }

    private int logoutCross(LuaState L) {
        // Firebase sign-out happens first; the Google account is signed out only when its client
        // has finished connecting.
        auth.signOutAuth();
        if (googleAuth.isConnected()) {
            googleAuth.signOut();
        }

        return 0;
    }

    private int logoutGame(LuaState L) {
        // Leaves the cross-app and Google sessions signed in.
        auth.signOutGame();

        return 0;
    }
}
