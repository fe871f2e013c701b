/*
 * Manages two separate Firebase sign-in sessions: a game session on the default FirebaseApp and a
 * cross-app session on a named app picked when the object is built. Game calls (anonymous, custom
 * token, game id and token) use mAuthGame, while Facebook, Google and e-mail login and linking use
 * mAuth. Every operation is asynchronous and ends in exactly one invokeCallback with a success
 * flag and a string, which is a UID, an ID token or an error text depending on the path. Cross-app
 * logins go through OnSuccessLoginListener and getIdToken, so they report an ID token, while game
 * logins and links report a UID.
 */
package plugin.firebase_auth;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import plugin.tpnlibrarybase.Callback;

// the authenticator abstract. This class shouldn't know of Lua, only of Java and the Android API
public class FirebaseAuthenticator {
    /**
     * Cross-app session, bound in the constructor to the named app; backs the Facebook, Google and
     * e-mail login and link calls, getCrossAppUserId and getCrossAppUserIdToken.
     */
    private FirebaseAuth mAuth;
    // game server login uses the default FirebaseApp, separate from the cross-app auth instance
    private FirebaseAuth mAuthGame;

    /**
     * useDevAuthServer only chooses which named FirebaseApp backs mAuth; that app must already be
     * registered, otherwise FirebaseApp.getInstance throws and no authenticator is built.
     */
    public FirebaseAuthenticator(boolean useDevAuthServer) {
        mAuthGame = FirebaseAuth.getInstance();

        FirebaseApp appAuth = useDevAuthServer ? FirebaseApp.getInstance("devAuthServer") : FirebaseApp.getInstance("prodAuthServer");
        mAuth = FirebaseAuth.getInstance(appAuth);
    }

    /**
     * Single exit for every result in this class: status true pairs with a UID or token, false
     * with a readable error message.
     */
    private void invokeCallback(Callback callback, boolean status, String message) {
        callback.invokeWithDirectly(status, message);
    }

    public void loginToGameServer(String customAuthToken, final Callback callback) {
        // Uses the default-app instance, so it never touches the cross-app session; on success the
        // reported value is the UID read back from mAuthGame rather than from the AuthResult.
        mAuthGame.signInWithCustomToken(customAuthToken).
                addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("FirebaseAuth", "login to game server successful! UID: " + mAuthGame.getCurrentUser().getUid());
                            invokeCallback(callback, true, getGameUserId());
                        } else {
                            // The failure text is the exception's localized message, which is
                            // passed unchanged to the callback.
                            Log.d("FirebaseAuth", "login to game server failed! " + task.getException().getLocalizedMessage());
                            invokeCallback(callback, false, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Protected rather than private so GoogleAuthHelper, in the same package, can report Google
     * sign-in failures through the same log-and-callback path.
     */
    protected void afterLoginFailure(final Callback callback, String errorMessage) {
        Log.d("FirebaseAuth", "afterLoginFailure: " + errorMessage);
        invokeCallback(callback, false, errorMessage);
    }


    /**
     * Looks only at the game session; with no signed-in game user the answer is false, not an
     * error.
     */
    public boolean isAnonymous() {
        FirebaseUser currentUser = mAuthGame.getCurrentUser();

        return currentUser != null ? currentUser.isAnonymous() : false;
    }

    /**
     * Signs in anonymously only when no game user exists; otherwise it fails at once without a
     * network call, so a caller must run signOutGame first to get a fresh anonymous account.
     */
    public void loginAnonymously(final Callback callback) {
        if (mAuthGame.getCurrentUser() == null) {
            mAuthGame.signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            Log.d("FirebaseAuth", "loginAnonymously: success");
                            // The success message is the UID of the newly created anonymous user.
                            invokeCallback(callback, true, authResult.getUser().getUid());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            Log.d("FirebaseAuth", "Log in Anonymously failed." + exception.getLocalizedMessage());
                            afterLoginFailure(callback, exception.getLocalizedMessage());
                        }
                    });
        } else {
            Log.d("FirebaseAuth", "Log in Anonymously failed. User is already logged in.");
            invokeCallback(callback, false, "Log in Anonymously failed. User is already logged in.");
        }
    }

    /**
     * Custom-token login on the cross-app session with no already-signed-in check, unlike the
     * Google and e-mail paths; success is turned into an ID token by OnSuccessLoginListener.
     */
    public void loginWithFacebook(String customToken, final Callback callback) {
        mAuth.signInWithCustomToken(customToken)
                .addOnSuccessListener(new OnSuccessLoginListener(callback))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("FirebaseAuth", "Log in with Facebook failed.", e);
                        afterLoginFailure(callback, e.getLocalizedMessage());
                    }
                });
    }

    public void loginWithGoogle(String googleToken, final Callback callback) {
        // A Google credential built from the ID token alone; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(googleToken, null);

        // A second login while a cross-app user is signed in is refused with an immediate false
        // callback.
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInWithCredential(credential).
                    addOnSuccessListener(new OnSuccessLoginListener(callback))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("FirebaseAuth", "Log in with Google failed.", e);
                            afterLoginFailure(callback, e.getLocalizedMessage());
                        }
                    });
        } else {
            Log.d("FirebaseAuth", "Log in with Google failed.");
            invokeCallback(callback, false, "Log in with Google failed. User is already logged in.");
        }
    }

    public void loginWithEmailAndPassword(final String email, final String password, final Callback callback) {
        if (!email.equals("") && !password.equals("")) {
            if (mAuth.getCurrentUser() == null) {
                mAuth.signInWithEmailAndPassword(email, password)
                        .addOnSuccessListener(new OnSuccessLoginListener(callback))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("FirebaseAuth", "Log in with Email Failed.", e);
                                // createUserWithEmailAndPassword will fail if we try to invoke it with an already used email
                                createUserWithEmailAndPassword(email, password, callback);
                            }
                        });
            } else {
                Log.d("FirebaseAuth", "loginWithEmailAndPassword already logged in");
                invokeCallback(callback, false, "Log in with E-mail failed. User is already logged in.");
            }
        } else {
            Log.d("FirebaseAuth", "Log in with E-mail failed: No username and/or password.");
            invokeCallback(callback, false, "Log in with E-mail failed: No username and/or password.");
        }
    }

    // Called after a failed signInWithEmailAndPassword request to sign the user up instead.
    private void createUserWithEmailAndPassword(final String email, final String password, final Callback callback) {
        // A successful sign-up ends like a login: it fetches the new user's ID token, so the
        // caller gets a token rather than a UID in both cases.
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    Log.d("FirebaseAuth", "Sign up with Email complete. Email: " + user.toString() + ", UID: " + user.getUid());
                    getIdToken(user, false, callback);
                } else {
                    Log.d("FirebaseAuth", "Sign up with Email Failed." + task.getException());
                    afterLoginFailure(callback, task.getException().getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Despite the name, this signs in with the custom token on the cross-app session;
     * OnCompleteLinkListener makes it report a UID instead of an ID token.
     */
    public void linkWithFacebook(String customToken, Callback callback) {
        mAuth.signInWithCustomToken(customToken).
                addOnCompleteListener(new OnCompleteLinkListener(callback));
    }

    /**
     * Attaches a Google credential to the signed-in cross-app user; with nobody signed in it fails
     * at once.
     */
    public void linkWithGoogle(String googleToken, Callback callback) {
        AuthCredential credential = GoogleAuthProvider.getCredential(googleToken, null);

        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            currentUser.linkWithCredential(credential).addOnCompleteListener(new OnCompleteLinkListener(callback));
        } else {
            Log.d("FirebaseAuth", "linkWithGoogle");
            invokeCallback(callback, false, "Link with Google failed. No account to link with.");
        }
    }

    public void linkWithEmailAndPassword(String email, String password, Callback callback) {
        // Same non-empty rule as loginWithEmailAndPassword, then an existing cross-app user is
        // required before the e-mail credential is linked.
        if (!email.equals("") && !password.equals("")) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);
                currentUser.linkWithCredential(authCredential).
                        addOnCompleteListener(new OnCompleteLinkListener(callback));
            } else {
                Log.d("FirebaseAuth", "linkWithEmailAndPassword No account to link with");
                invokeCallback(callback, false, "Link with Email failed. No account to link with.");
            }
        } else {
            Log.d("FirebaseAuth", "Log in with e-mail failed: No username and/or password.");
            invokeCallback(callback, false, "Log in with e-mail failed: No username and/or password.");
        }
    }


    /**
     * Returns null when no cross-app user is signed in; LuaLoader maps that to nil.
     */
    public String getCrossAppUserId() {
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        return firebaseUser != null ? firebaseUser.getUid() : null;
    }

    public String getGameUserId() {
        FirebaseUser firebaseUser = mAuthGame.getCurrentUser();
        return firebaseUser != null ? firebaseUser.getUid() : null;
    }

    //Returns: token, errorMsg
    private void getIdToken(FirebaseUser firebaseUser, boolean forceRefresh, final Callback callback) {
        // A null user fails immediately; otherwise forceRefresh true asks Firebase for a new token
        // instead of the cached one, and the callback receives the token string.
        if (firebaseUser != null) {
            firebaseUser.getIdToken(forceRefresh)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult().getToken();
                                Log.d("FirebaseAuth", "getIdToken success");
                                invokeCallback(callback, true, token);
                            } else {
                                Log.d("FirebaseAuth", "getIdToken error: " + task.getException().getLocalizedMessage());
                                invokeCallback(callback, false, task.getException().getLocalizedMessage());
                            }
                        }
                    });
        } else {
            Log.d("FirebaseAuth", "getIdToken Failed to get idToken: User not logged in.");
            invokeCallback(callback, false, "Failed to get idToken: User not logged in.");
        }
    }

    /**
     * Reads the current cross-app user and reuses its cached token when still valid.
     */
    public void getCrossAppUserIdToken(Callback callback) {
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        getIdToken(firebaseUser, false, callback);
    }

    public void getGameUserIdToken(Callback callback) {
        FirebaseUser firebaseUser = mAuthGame.getCurrentUser();
        getIdToken(firebaseUser, false, callback);
    }

    /**
     * Same as getGameUserIdToken but forces a fresh token from the server.
     */
    public void getGameUserIdTokenWithForceRefresh(Callback callback) {
        FirebaseUser firebaseUser = mAuthGame.getCurrentUser();
        getIdToken(firebaseUser, true, callback);
    }

    /**
     * Ends only the cross-app session; the game session stays signed in.
     */
    public void signOutAuth() {
        mAuth.signOut();
    }

    /**
     * Ends only the game session; the cross-app session is untouched.
     */
    public void signOutGame() {
        mAuthGame.signOut();
    }


    /**
     * Shared success handler of the three cross-app login paths: it turns the signed-in user into
     * an ID-token callback, while each caller attaches its own failure listener.
     */
    private class OnSuccessLoginListener implements OnSuccessListener<AuthResult> {
        Callback callback;

        OnSuccessLoginListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(AuthResult authResult) {
            Log.d("FirebaseAuth", "Sign in complete. UID: " + authResult.getUser().getUid());
            getIdToken(authResult.getUser(), false, callback);
        }
    }

    /**
     * Completion handler for linking and for linkWithFacebook: success reports the UID of the
     * resulting user, failure the exception's localized message.
     */
    private class OnCompleteLinkListener implements OnCompleteListener<AuthResult> {
        Callback callback;

        OnCompleteLinkListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
                Log.d("FirebaseAuth", "OnCompleteLinkListener success");
                invokeCallback(callback, true, task.getResult().getUser().getUid());
            } else {
                Log.d("FirebaseAuth", "OnCompleteLinkListener error: " + task.getException().getLocalizedMessage());
                invokeCallback(callback, false, task.getException().getLocalizedMessage());
            }
        }
    }
}
