/*
 * Stand-in for AppLovin's AppLovinSdkConfiguration: the device's country code (from its locale) and
 * the consent dialog state, which applies where the GDPR does (or the country is unknown).
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkConfiguration {
    private static final String GDPR_COUNTRIES =
            "AT BE BG CH CY CZ DE DK EE ES FI FR GB GR HR HU IE IS IT LI LT LU LV MT NL NO PL PT RO SE SI SK";

    private final String countryCode;

    AppLovinSdkConfiguration(Context context) {
        countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public ConsentDialogState getConsentDialogState() {
        return GDPR_COUNTRIES.contains(countryCode) ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public enum ConsentDialogState {
        APPLIES,
        DOES_NOT_APPLY
    }
}
