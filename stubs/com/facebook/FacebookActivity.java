/*
 * Stand-in for the Facebook SDK's FacebookActivity: the page that the SDK opens for result for a login
 * (action "login", extras client_id and scope) or a dialog (actions "share", "apprequests",
 * "appinvite", the content as extras). On a device a person answers it; here a test does, with
 * RESULT_OK and extras user_id (login), postId (share), requestId and to (requests), didComplete
 * (invites), RESULT_CANCELED, or an extra "error" with its message.
 */
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
