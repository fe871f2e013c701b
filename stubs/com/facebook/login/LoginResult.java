/*
 * Stand-in for the Facebook SDK's LoginResult: a login that succeeded (the token is the current one).
 */
package com.facebook.login;

public class LoginResult {
}
