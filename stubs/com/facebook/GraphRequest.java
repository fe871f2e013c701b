/*
 * Stand-in for the Facebook SDK's GraphRequest. The Graph API is kept in memory: each path is a node
 * ("me" is the token's user); POST sets the parameters on it, GET answers its fields, DELETE removes it.
 * Without an access token the answer is Graph's error for a missing token.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, Map<String, Object>> nodes = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback, String version) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        if (accessToken == null) {
            callback.onCompleted(new GraphResponse(null, new FacebookRequestError(104, -1,
                    "An access token is required to request this resource.", "Please log in to Facebook.")));
            return;
        }

        String path = graphPath.replaceFirst("^/?me(?=/|$)", accessToken.getUserId());
        Map<String, Object> answer = Collections.singletonMap("success", true);
        synchronized (nodes) {
            Map<String, Object> node = nodes.computeIfAbsent(path, id -> new HashMap<>(Collections.singletonMap("id", id)));
            if (httpMethod == HttpMethod.POST) {
                for (String key : parameters.keySet()) {
                    node.put(key, parameters.get(key));
                }
            } else if (httpMethod == HttpMethod.DELETE) {
                nodes.remove(path);
            } else {
                answer = node;
            }
            callback.onCompleted(new GraphResponse(new JSONObject(answer).toString(), null));
        }
    }
}
