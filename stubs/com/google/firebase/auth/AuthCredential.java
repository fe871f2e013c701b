/*
 * Stand-in for Firebase Authentication's AuthCredential: what signs a user in with a provider, kept as
 * the provider's account key ("provider:account") and its secret (a password, or null).
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String key;
    final String secret;

    AuthCredential(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
