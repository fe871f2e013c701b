/*
 * Stand-in for the Facebook SDK's GameRequestContent: a game request to send to friends.
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent extends ShareModel {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private GameRequestContent(Bundle parameters) {
        super(parameters);
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        /**
         * A null filter throws here too, unlike the SDK.
         */
        public Builder setRecipients(List<String> recipients) {
            parameters.putStringArrayList("to", new ArrayList<>(recipients));
            return this;
        }

        public Builder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            parameters.putStringArrayList("suggestions", new ArrayList<>(suggestions));
            return this;
        }

        public Builder setData(String data) {
            parameters.putString("data", data);
            return this;
        }

        public Builder setObjectId(String objectId) {
            parameters.putString("object_id", objectId);
            return this;
        }

        /**
         * A null list throws NullPointerException in this stub; the SDK's builder stores it as
         * given.
         */
        public Builder setFilters(Filters filters) {
            parameters.putString("filters", filters.name());
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(parameters);
        }
    }
}
