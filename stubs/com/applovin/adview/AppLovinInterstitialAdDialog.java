// Stand-in for the AppLovin SDK (com.applovin): an ad service is not rebuilt; this never has an ad.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {}
}
