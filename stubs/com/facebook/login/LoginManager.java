/*
 * Stand-in for the Facebook SDK's LoginManager. A login opens Facebook's login page for result with
 * the app id (manifest meta-data com.facebook.sdk.ApplicationId) and the permissions asked; the answer
 * comes back through CallbackManager: RESULT_OK makes the current AccessToken, the asked permissions
 * granted, for the user id answered and a new token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();

    private Intent pendingLogin;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
            AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(),
                    pendingLogin.getStringExtra("client_id"), data.getStringExtra("user_id"),
                    pendingLogin.getStringArrayListExtra("scope"), Collections.emptySet()));
            return new LoginResult();
        });
    }

    /**
     * This stub checks no permissions, while the SDK throws FacebookException when a publish
     * permission is asked for read.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Object appId;
        try {
            appId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        pendingLogin = new Intent(activity, FacebookActivity.class).setAction("login")
                .putExtra("client_id", String.valueOf(appId))
                .putStringArrayListExtra("scope", new ArrayList<>(permissions));
        activity.startActivityForResult(pendingLogin, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
