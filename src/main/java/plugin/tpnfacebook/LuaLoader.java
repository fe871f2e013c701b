/*
 * Builds the Lua module that drives Facebook login, Graph requests, share, game-request and
 * app-invite dialogs, and access-token queries, and forwards app-event calls to a LuaAppEvents
 * instance. Construction needs an activity from TPNEnvironment and registers this object for
 * activity callbacks. It also ties one CallbackManager to the login manager; every dialog
 * registers with that same manager, and onActivityResult feeds results into it. Asynchronous
 * outcomes become maps named "fbconnect" with a type and a phase or response. These go to the
 * single listener set by setFBConnectListener and are dropped while none is set.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.LuaCallback;
import plugin.tpnlibrarybase.TPNActivityListener;

public class LuaLoader implements JavaFunction, TPNActivityListener {
    /**
     * The Lua function that receives every event. It is null until setFBConnectListener runs and
     * again after onDestroy, and dispatchEvent discards events while it is null.
     */
    private LuaCallback moduleListener = null;

    /**
     * Shared by login and all three dialog kinds. It delivers their results only when
     * onActivityResult forwards activity results to it.
     */
    private final CallbackManager callbackManager;

    /**
     * Created once in the constructor; every app-event function in the module delegates to it.
     */
    private LuaAppEvents appEvents;

    /**
     * Turns login outcomes into session events with phase login, loginCancelled or loginFailed.
     * Only a failure carries a detail message, and the token is not included; Lua reads it through
     * getCurrentAccessToken.
     */
    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult result) {
            dispatchEvent(createLoginEvent("login", null));
        }

        @Override
        public void onCancel() {
            dispatchEvent(createLoginEvent("loginCancelled", null));
        }

        @Override
        public void onError(FacebookException error) {
            dispatchEvent(createLoginEvent("loginFailed", error.getMessage()));
        }
    }

    public LuaLoader() {

        Context applicationContext = TPNEnvironment.getActivity().getApplicationContext();

        // This registration is what makes onActivityResult and onDestroy get called on this
        // object.
        TPNEnvironment.registerActivityListeners(this);

        callbackManager = CallbackManager.Factory.create();
        // The login callback is registered once here, so later login calls need no setup of their
        // own.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());

        appEvents = new LuaAppEvents(applicationContext);
    }

    /**
     * Events raised while no listener is set are lost, not queued.
     */
    private void dispatchEvent(Map<Object, Object> event) {
        if (moduleListener != null) {
            moduleListener.invokeWithDirectly(event);
        }
    }

    private HashMap<Object, Object> createFbEvent() {
        HashMap<Object, Object> event = new HashMap<>();
        event.put("name", "fbconnect");
        return event;
    }

    /**
     * detail is null for every phase except loginFailed, which passes the exception message.
     */
    private Map<Object, Object> createLoginEvent(String phase, String msg) {
        HashMap<Object, Object> event = createFbEvent();
        event.put("type", "session");
        event.put("phase", phase);
        event.put("detail", msg);
        return event;
    }

    /**
     * Each entry only delegates to a method of this class or of appEvents. Adding a Lua function
     * therefore means appending one more ModuleFunction to this array. The return value is
     * whatever pushModuleTable reports.
     */
    @Override
    public int invoke(LuaState L) {
        ModuleFunction[] luaFunctions = new ModuleFunction[]{
                new ModuleFunction("login", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return login(L);
                    }
                }),
                new ModuleFunction("logout", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return logout(L);
                    }
                }),
                new ModuleFunction("request", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return request(L);
                    }
                }),
                new ModuleFunction("showDialog", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return showDialog(L);
                    }
                }),
                new ModuleFunction("getCurrentAccessToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getCurrentAccessToken(L);
                    }
                }),
                new ModuleFunction("hasAccessToken", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return hasAccessToken(L);
                    }
                }),
                new ModuleFunction("setFBConnectListener", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return setFBConnectListener(L);
                    }
                }),

                // App events functions
                new ModuleFunction("track", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.track(L);
                    }
                }),
                new ModuleFunction("logPurchase", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.logPurchase(L);
                    }
                }),
                new ModuleFunction("fetchDeferredAppLink", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.fetchDeferredAppLink(L);
                    }
                }),
                new ModuleFunction("trackWithValue", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.trackWithValue(L);
                    }
                }),
                new ModuleFunction("initAppEvents", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.initAppEvents(L);
                    }
                }),
                new ModuleFunction("getPreDefinedEvents", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.getPreDefinedEvents(L);
                    }
                }),
                new ModuleFunction("getEventParameters", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return appEvents.getEventParameters(L);
                    }
                })

        };

        return L.pushModuleTable(luaFunctions);
    }

    /**
     * [Lua] fbconnect.login(permissions, publishPermissions)
     */
    private int login(LuaState L) {
        // setTop(2) pads a missing second argument with nil. toBoolean reads nil as false, so
        // login defaults to read permissions.
        L.setTop(2);

        // Argument 1 must be an array of strings. It is passed unchanged to whichever login flow
        // is chosen below.
        ArrayList<String> permissions = L.checkArray(1, String.class);
        boolean publishPermissions = L.toBoolean(2);

        if (publishPermissions) {
            LoginManager.getInstance().logInWithPublishPermissions(
                    TPNEnvironment.getActivity(),
                    permissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(
                    TPNEnvironment.getActivity(),
                    permissions);
        }

        return 0;
    }

    /**
     * [Lua] fbconnect.logout()
     */
    private int logout(LuaState L) {
        LoginManager.getInstance().logOut();
        // The logout event goes to the listener synchronously, before any pending callbacks are
        // flushed.
        dispatchEvent(createLoginEvent("logout", null));

        // Run the pending Lua callbacks right away
        L.getGlobal("love");   // push: love
        L.getField(-1, "thread");   // push: love.thread
        L.getField(-1, "flushCallbacks");   // push: love.thread.flushCallbacks
        L.call(0, 0);   // love.thread.flushCallbacks(void)
        L.pop(2);

        return 0;
    }

    /**
     * [Lua] fbconnect.request(path, method, params)
     */
    private int request(LuaState L) {
        String graphPath = L.checkString(1);
        // Method parsing happens before the request is built, so an unsupported method throws
        // without any network call.
        HttpMethod httpMethod = httpMethodFromString(L.checkString(2));
        Bundle parameters = L.checkBundle(3);

        // Runs when the request completes. On success, the raw response body goes under response.
        // On failure, isError is set, the recovery message becomes response, and the SDK's codes
        // and message go under the underscore-prefixed keys.
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                HashMap<Object, Object> event = createFbEvent();

                event.put("type", "request");

                if (error != null) {
                    event.put("isError", true);
                    event.put("response", error.getErrorRecoveryMessage());
                    event.put("_errorCode", error.getErrorCode());
                    event.put("_subErrorCode", error.getSubErrorCode());
                    event.put("_errorMessage", error.getErrorMessage());
                } else {
                    event.put("response", response.getRawResponse());
                }

                dispatchEvent(event);
            }
        };

        // Uses whichever token is current at call time, which is null when no one is logged in.
        // The final null is the Graph API version argument.
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, parameters, httpMethod, callback, null).executeAsync();
        return 0;
    }

    private HttpMethod httpMethodFromString(String string) {
        HttpMethod method;

        // Matching is exact and case-sensitive, so "get" or "PUT" reach the default branch and
        // throw.
        switch (string) {
            case "GET":
                method = HttpMethod.GET;
                break;
            case "POST":
                method = HttpMethod.POST;
                break;
            case "DELETE":
                method = HttpMethod.DELETE;
                break;
            default:
                throw new RuntimeException("Unsupported HTTP Method: " + string);
        }

        return method;
    }

    /**
     * [Lua] fbconnect.showDialog(dialog, data)
     */
    private int showDialog(LuaState L) {
        // Padding to three slots makes index 2 exist, as nil, when no data table is passed.
        L.setTop(3);

        String dialog = L.checkString(1);

        // Any name other than requests or app_invites, including an unknown one, opens the link
        // share dialog.
        switch (dialog) {
            case "requests":
                showGameRequestDialog(L);
                break;
            case "app_invites":
                showAppInviteDialog(L);
                break;
            default:
                showShareDialog(L);
                break;
        }

        return 0;
    }

    private void showAppInviteDialog(LuaState L) {
        // appLinkURL has no default, so a missing key yields null; previewImageUrl falls back to
        // null explicitly.
        Bundle data = L.checkBundle(2);
        String link = data.getString("appLinkURL");
        String previewImageUrl = data.getString("previewImageUrl", null);

        // When the SDK reports that the dialog cannot be shown, the listener still gets an error
        // event with type dialog, instead of silence.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(link)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();

            AppInviteDialog dialog = new AppInviteDialog(TPNEnvironment.getActivity());

            dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    HashMap<Object, Object> event = createFbEvent();
                    event.put("type", "dialog");

                    Bundle result_data = result.getData();
                    HashMap<String, Object> response = new HashMap<>();
                    // Only didComplete from the result bundle is passed on, wrapped in a response
                    // map.
                    response.put("didComplete", result_data.get("didComplete"));

                    event.put("response", response);
                    dispatchEvent(event);
                }

                @Override
                public void onCancel() {
                    HashMap<Object, Object> event = createFbEvent();
                    event.put("type", "dialog");
                    event.put("userCancelled", true);
                    dispatchEvent(event);
                }

                @Override
                public void onError(FacebookException error) {
                    HashMap<Object, Object> event = createFbEvent();
                    event.put("type", "dialog");
                    event.put("isError", true);
                    event.put("response", error.getMessage());
                    dispatchEvent(event);
                }
            });

            dialog.show(content);
        } else {
            HashMap<Object, Object> event = createFbEvent();
            event.put("type", "dialog");
            event.put("isError", true);
            event.put("response", "Can't show dialog.");
            dispatchEvent(event);
        }
    }

    private void showShareDialog(LuaState L) {
        Bundle data = L.checkBundle(2);
        // A missing link reaches the builder as a null content URL through getUri.
        String link = data.getString("link", null);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(getUri(link))
                .build();

        ShareDialog dialog = new ShareDialog(TPNEnvironment.getActivity());
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                HashMap<Object, Object> event = createFbEvent();
                event.put("type", "dialog");
                event.put("response", result.getPostId());
                dispatchEvent(event);
            }

            @Override
            public void onCancel() {
                HashMap<Object, Object> event = createFbEvent();
                event.put("type", "dialog");
                event.put("userCancelled", true);
                event.put("response", "User cancelled");
                dispatchEvent(event);
            }

            @Override
            public void onError(FacebookException error) {
                HashMap<Object, Object> event = createFbEvent();
                event.put("type", "dialog");
                event.put("isError", true);
                event.put("response", error.getMessage());
                dispatchEvent(event);
            }
        });
        dialog.show(content);
    }

    private void showGameRequestDialog(LuaState L) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        // Every optional field uses the same steps. Push data[field], apply it only if it is not
        // nil, then pop it. Popping keeps the stack balanced, so index 2 still points at the data
        // table for the next field.
        L.getField(2, "to");
        if (!L.isNil(-1)) {
            ArrayList<String> to = L.checkArray(-1, String.class);
            builder.setRecipients(to);
        }
        L.pop(1);

        L.getField(2, "title");
        if (!L.isNil(-1)) {
            String title = L.checkString(-1);
            builder.setTitle(title);
        }
        L.pop(1);

        L.getField(2, "message");
        if (!L.isNil(-1)) {
            String message = L.checkString(-1);
            builder.setMessage(message);
        }
        L.pop(1);

        L.getField(2, "suggestions");
        if (!L.isNil(-1)) {
            ArrayList<String> suggestions = L.checkArray(-1, String.class);
            builder.setSuggestions(suggestions);
        }
        L.pop(1);

        L.getField(2, "data");
        if (!L.isNil(-1)) {
            String data = L.checkString(-1);
            builder.setData(data);
        }
        L.pop(1);

        L.getField(2, "objectId");
        if (!L.isNil(-1)) {
            String objectId = L.checkString(-1);
            builder.setObjectId(objectId);
        }
        L.pop(1);

        L.getField(2, "filter");
        if (!L.isNil(-1)) {
            String filter = L.checkString(-1);

            // Only the two named filters are accepted. Any other string throws after the builder
            // has been partly filled, and no dialog is shown.
            switch (filter) {
                case "APP_USERS":
                    builder.setFilters(GameRequestContent.Filters.APP_USERS);
                    break;
                case "APP_NON_USERS":
                    builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                    break;
                default:
                    throw new RuntimeException("Invalid argument: unsupported filter " + filter);
            }
        }
        L.pop(1);

        GameRequestContent content = builder.build();

        GameRequestDialog dialog = new GameRequestDialog(TPNEnvironment.getActivity());
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                HashMap<Object, Object> event = createFbEvent();
                event.put("type", "dialog");
                // response holds the list of recipient ids, and requestId holds the id of the
                // request just sent.
                event.put("response", result.getRequestRecipients());
                event.put("requestId", result.getRequestId());
                dispatchEvent(event);
            }

            @Override
            public void onCancel() {
                HashMap<Object, Object> event = createFbEvent();
                event.put("type", "dialog");
                event.put("userCancelled", true);
                event.put("response", "User cancelled");
                dispatchEvent(event);
            }

            @Override
            public void onError(FacebookException error) {
                HashMap<Object, Object> event = createFbEvent();
                event.put("type", "dialog");
                event.put("isError", true);
                event.put("response", error.getMessage());
                dispatchEvent(event);
            }
        });
        dialog.show(content);
    }

    /**
     * Returns null for a null url. Otherwise it uses Uri.parse, which does not validate the
     * string.
     */
    private Uri getUri(String url) {
        Uri uri = null;

        if (url != null) {
            uri = Uri.parse(url);
        }

        return uri;
    }

    /**
     * Pushes exactly one value. That is either a table with the current token's granted and
     * declined permissions, app id, token string and user id, or nil when there is no current
     * token.
     */
    private int getCurrentAccessToken(LuaState L) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            // Each value is pushed and then stored with setField(-2, ...), which pops it, so the
            // new table stays on top at the end.
            L.newTable();

            L.pushSetAsTable(accessToken.getPermissions());
            L.setField(-2, "grantedPermissions");

            L.pushSetAsTable(accessToken.getDeclinedPermissions());
            L.setField(-2, "declinedPermissions");

            L.pushString(accessToken.getApplicationId());
            L.setField(-2, "appId");

            L.pushString(accessToken.getToken());
            L.setField(-2, "token");

            L.pushString(accessToken.getUserId());
            L.setField(-2, "userId");
        } else {
            L.pushNil();
        }

        return 1;
    }

    private int hasAccessToken(LuaState L) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True whenever the SDK holds a current token; this check does not look at expiry.
        L.pushBoolean(accessToken != null);
        return 1;
    }

    /**
     * [Lua] fbconnect.setFBConnectListener(listener)
     */
    private int setFBConnectListener(LuaState L) {
        // Set the function in the Lua stack to the listener
        L.setTop(1);
        // A second call replaces the listener and releases the old one first, so only one Lua
        // function is held at a time.
        if (moduleListener != null) {
            moduleListener.release();
        }
        moduleListener = LuaCallback.fromLua(L, 1);

        return 0;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onDestroy() {
        // Clearing the listener stops all later events from reaching Lua until a new listener is
        // set.
        moduleListener = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the login and dialog callbacks registered on callbackManager
        // never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
