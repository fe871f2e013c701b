/*
 * Stand-in for Google Play services' GoogleSignInApi: the Google sign-in page. Its intent starts the page
 * (an activity of Google Play services) with the client's sign-in options as extras; the page answers
 * through the activity result, whose data holds the signed-in account's id token (EXTRA_ID_TOKEN) or,
 * when sign-in failed, the status code (EXTRA_STATUS_CODE). The signed-in account stays signed in on the
 * device until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    private GoogleSignInAccount signedInAccount;

    public GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken != null) {
            signedInAccount = new GoogleSignInAccount(idToken);
            return new GoogleSignInResult(signedInAccount, new Status(0));
        }
        return new GoogleSignInResult(null, new Status(data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedInAccount = null;
        return new PendingResult<>(new Status(0));
    }
}
