/*
 * Stand-in for the Facebook SDK's GameRequestDialog: sends a game request; the answer has the request
 * id and its recipients.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends DialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, "apprequests", 0xFB03);
    }

    @Override
    Result result(Intent data) {
        return new Result(data.getStringExtra("requestId"), data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
