/*
 * Stand-in for the Omniata SDK's OmniataChannelResponseHandler: the answer to a channel request.
 */
package com.omniata.android.sdk;

import org.json.JSONArray;

public interface OmniataChannelResponseHandler {
    void onSuccess(int channelId, JSONArray response);

    void onError(int channelId, Exception error);
}
