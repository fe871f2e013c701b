/* Stand-in for Firebase Authentication's EmailAuthProvider: e-mail and password credentials. */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password:" + email, password);
    }
}
