/*
 * Stand-in for the Facebook SDK's ShareModel: what a dialog is asked to show, as its parameters.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareModel {
    private final Bundle parameters;

    ShareModel(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }
}
