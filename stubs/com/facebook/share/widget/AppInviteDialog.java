/*
 * Stand-in for the Facebook SDK's AppInviteDialog: invites friends to the app; the answer's data has
 * didComplete.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends DialogBase<AppInviteContent, AppInviteDialog.Result> {
    public AppInviteDialog(Activity activity) {
        super(activity, "appinvite", 0xFB04);
    }

    /** The dialog's page (FacebookActivity) comes with the stand-in, so it can always be shown. */
    public static boolean canShow() {
        return true;
    }

    @Override
    Result result(Intent data) {
        return new Result(data.getExtras());
    }

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
