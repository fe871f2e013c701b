/*
 * Stand-in for the Omniata SDK (com.omniata.android.sdk.Omniata), an analytics service. It keeps in
 * memory what the service would: the events sent (type and attributes; revenue events also with amount
 * and currency), the push registration id and each channel's messages.
 */
package com.omniata.android.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records each call in public static fields and does not contact the service. initialize ignores
 * its context, and channel calls its handler before returning, failing only while apiKey is null.
 */
public class Omniata {
    public static class Event {
        public final String type;
        public final JSONObject attributes;
        public final Double amount;
        public final String currency;

        Event(String type, JSONObject attributes, Double amount, String currency) {
            this.type = type;
            this.attributes = attributes;
            this.amount = amount;
            this.currency = currency;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    public static final Map<Integer, JSONArray> channels = new HashMap<>();
    public static String apiKey, userId, org, pushRegistrationId;

    public static void initialize(Context context, String apiKey, String userId, String org) {
        Omniata.apiKey = apiKey;
        Omniata.userId = userId;
        Omniata.org = org;
    }

    public static void track(String type, JSONObject attributes) {
        events.add(new Event(type, attributes, null, null));
    }

    public static void trackLoad(JSONObject attributes) {
        track("load", attributes);
    }

    public static void trackRevenue(double amount, String currency, JSONObject attributes) {
        events.add(new Event("revenue", attributes, amount, currency));
    }

    public static void enablePushNotifications(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public static void channel(int channelId, OmniataChannelResponseHandler handler) {
        if (apiKey == null) {
            handler.onError(channelId, new IllegalStateException("Omniata is not initialized"));
        } else {
            JSONArray messages = channels.get(channelId);
            handler.onSuccess(channelId, messages != null ? messages : new JSONArray());
        }
    }
}
