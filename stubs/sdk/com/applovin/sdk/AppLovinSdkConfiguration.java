// Stand-in for AppLovin MAX's AppLovinSdkConfiguration: handed to the initialization listener.
// Without AppLovin's servers, the country code is the one of the device's locale.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(Context context) {
        countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public String getCountryCode() { return countryCode; }
}
