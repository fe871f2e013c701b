/* Stand-in for Firebase Authentication's GoogleAuthProvider: the credential of a Google account's id token. */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Firebase also keeps accessToken; ignored here.
        return new AuthCredential("google.com:" + idToken, null);
    }
}
