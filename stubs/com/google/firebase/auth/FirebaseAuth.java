/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): the sign-in service of
 * one FirebaseApp. It keeps in memory what its server would, the users and their credentials, and the
 * user signed in on this device. A custom token names its user's uid; a Google id token names a Google
 * account. Its tasks are done at once.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new HashMap<>();
    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance("[DEFAULT]"));
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(newUser(UUID.randomUUID().toString(), true));
    }

    /**
     * Any non-empty token signs in as the user whose uid equals it, and that user is made if
     * absent; Firebase instead verifies a signed token and takes the uid from it.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token.isEmpty()) {
            return failure("The custom token format is incorrect.");
        }
        FirebaseUser user = null;
        for (FirebaseUser each : users) {
            if (each.getUid().equals(token)) {
                user = each;
            }
        }
        return signIn(user != null ? user : newUser(token, false));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        FirebaseUser user = userWith(credential);
        if (user == null || !password.equals(user.credentials.get(credential.key))) {
            return failure("The email address or the password is wrong.");
        }
        return signIn(user);
    }

    /**
     * Nothing checks the email format or the password strength here, unlike Firebase, which
     * rejects a password shorter than six characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        if (userWith(credential) != null) {
            return failure("The email address is already in use by another account.");
        }
        FirebaseUser user = newUser(UUID.randomUUID().toString(), false);
        user.credentials.put(credential.key, credential.secret);
        return signIn(user);
    }

    /** A Google account signs in as its user, made at its first sign-in. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = userWith(credential);
        if (user == null) {
            user = newUser(UUID.randomUUID().toString(), false);
            user.credentials.put(credential.key, credential.secret);
        }
        return signIn(user);
    }

    FirebaseUser userWith(AuthCredential credential) {
        for (FirebaseUser user : users) {
            if (user.credentials.containsKey(credential.key)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Failures carry a plain Exception, where Firebase gives FirebaseAuthException subclasses with
     * error codes.
     */
    static Task<AuthResult> failure(String message) {
        return new Task<>(null, new Exception(message));
    }

    private FirebaseUser newUser(String uid, boolean anonymous) {
        FirebaseUser user = new FirebaseUser(this, uid, anonymous);
        users.add(user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return new Task<>(new AuthResult(user), null);
    }
}
