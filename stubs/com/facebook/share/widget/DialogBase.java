/*
 * Stand-in for the Facebook SDK's dialog base: show(content) opens the dialog's page for result, with the
 * content as extras; its answer reaches the registered callback through the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareModel;

abstract class DialogBase<CONTENT extends ShareModel, RESULT> {
    private final Activity activity;
    private final String action;
    private final int requestCode;

    DialogBase(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    abstract RESULT result(Intent data);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, callback, this::result);
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction(action)
                .putExtras(content.getParameters()), requestCode);
    }
}
