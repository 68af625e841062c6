// Stand-in for the AppLovin SDK (com.applovin): an ad service is not rebuilt; this never has an ad.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static void initializeSdk(Context context) {}

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }
}
