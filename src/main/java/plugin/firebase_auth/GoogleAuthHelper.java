/*
 * Runs the interactive Google account sign-in and hands its ID token to FirebaseAuthenticator for
 * either a login or a link. The constructor builds and starts connecting a GoogleApiClient
 * configured to request an ID token for the app's web client id. signIn registers a one-shot
 * activity listener, then starts the Google sign-in activity on the UI thread; the listener
 * matches the returned request code, unregisters itself and forwards the outcome. signOut ends the
 * Google account session on the same client.
 */
package plugin.firebase_auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import plugin.tpnlibrarybase.LuaCallback;
import plugin.tpnlibrarybase.TPNActivityListener;

public class GoogleAuthHelper {
    /**
     * Built and connected once per helper; signIn, isConnected and signOut all use this same
     * client.
     */
    private GoogleApiClient mGoogleApiClient;

    GoogleAuthHelper(boolean keepGoogleEmail, Context context) {
        // The web client id from the app resources is what lets the returned account carry an ID
        // token that Firebase accepts.
        String webClientId = context.getResources().getString(plugin.firebase.R.string.default_web_client_id);

        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(webClientId);

        // When set, the e-mail scope is requested as well; without it only the default sign-in
        // data and the ID token are asked for.
        if(keepGoogleEmail) {
            builder = builder.requestEmail();
        }

        GoogleSignInOptions gso = builder.build();

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // connect() is asynchronous, so isConnected can still be false for some time after
        // construction.
        mGoogleApiClient.connect();
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * isLink chooses between FirebaseAuthenticator.linkWithGoogle and loginWithGoogle once the
     * account is picked; every failure, including cancellation, reaches the callback through
     * afterLoginFailure.
     */
    public void signIn(final LuaCallback callback, final Activity activity, final FirebaseAuthenticator auth, final boolean isLink) {
        // this is the id that Google Play Services will return in the onActivityResult method
        final int[] RC_SIGN_IN = new int[1]; // this sign-in's own, that its listener waits for
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals and the request code is known only after registerActivityListeners returns.
        RC_SIGN_IN[0] = TPNEnvironment.registerActivityListeners(new TPNActivityListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for other request codes are ignored and the listener stays registered
                // until its own result arrives.
                if (requestCode == RC_SIGN_IN[0]) {
                    //unregister of callbacks such as onActivityResult for this Activity
                    TPNEnvironment.unregisterActivityListeners(this);
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if(result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();

                        // Auth google user
                        if(isLink) {
                            auth.linkWithGoogle(acct.getIdToken(), callback);
                        } else {
                            auth.loginWithGoogle(acct.getIdToken(), callback);
                        }
                    } else {
                        Status status = result.getStatus();
                        // A failed pick reports the numeric status code and its library name, e.g.
                        // "Login failed with code N and message NAME".
                        auth.afterLoginFailure(callback, "Login failed with code " + status.getStatusCode() + " and message " + GoogleSignInStatusCodes.getStatusCodeString(status.getStatusCode()));
                    }

                }
            }
        });

        // The listener is registered before this runs, so the request code is set before any
        // result can come back.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (activity != null) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    activity.startActivityForResult(signInIntent,RC_SIGN_IN[0]);
                }
            }
        });
    }

    /**
     * The sign-out result is ignored; callers get no confirmation.
     */
    public void signOut() {

        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }
}
