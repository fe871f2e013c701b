/*
 * Stand-in for AppLovin's AppLovinSdk: one SDK per context (the app's activity here), its settings, its
 * configuration once initialized (initializeSdk calls back at once), and the mediation debugger, shown
 * as its activity. What the ad server and the user decide is kept here for a test to set: the revenue
 * each ad shown earns (none unless set) and whether the user taps the ads shown.
 */
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;

import com.applovin.mediation.MaxDebuggerActivity;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;
    private String mediationProvider;
    public double adRevenue;
    public boolean userClicksAds;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        sdk.configuration = new AppLovinSdkConfiguration(context);
        listener.onSdkInitialized(sdk.configuration);
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        context.startActivity(new Intent(context, MaxDebuggerActivity.class));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }
}
