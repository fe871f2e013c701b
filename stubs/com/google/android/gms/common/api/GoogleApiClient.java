/*
 * Stand-in for Google Play services' GoogleApiClient: the APIs an app uses, with their options. It
 * connects when asked to, at once (Google Play services are always there on this device).
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> options;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> options) {
        this.options = options;
    }

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The stand-in's own: the options given for an API (the sign-in page reads them). */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> options = new HashMap<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(options);
        }
    }
}
