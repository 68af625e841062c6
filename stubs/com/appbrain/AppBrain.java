// Stand-in for the AppBrain SDK (com.appbrain): an ad service is not rebuilt; this never has an ad.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final Ads ADS = new Ads();

    public static void initApp(Context context) {}

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {
        public boolean showInterstitial(Context context) {
            return false;
        }
    }
}
