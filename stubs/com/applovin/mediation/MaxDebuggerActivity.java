/*
 * Stand-in for AppLovin MAX's MaxDebuggerActivity: the mediation debugger's screen.
 */
package com.applovin.mediation;

import android.app.Activity;

public class MaxDebuggerActivity extends Activity {
}
