/*
 * Stand-in for Firebase Authentication's FirebaseUser: a user of one FirebaseAuth, with the credentials
 * that sign them in and their current id token.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private boolean anonymous;
    private String idToken;
    final Map<String, String> credentials = new HashMap<>();

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser owner = auth.userWith(credential);
        if (owner != null && owner != this) {
            return FirebaseAuth.failure("This credential is already associated with a different user account.");
        }
        credentials.put(credential.key, credential.secret);
        anonymous = false;
        return new Task<>(new AuthResult(this), null);
    }

    /**
     * The token is a random UUID, not a signed JWT as in Firebase, and it is reused until
     * forceRefresh, whereas Firebase also renews an expired one.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh) {
            idToken = UUID.randomUUID().toString();
        }
        return new Task<>(new GetTokenResult(idToken), null);
    }
}
