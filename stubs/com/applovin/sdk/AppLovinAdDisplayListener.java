// Stand-in for the AppLovin SDK (com.applovin): an ad service is not rebuilt; this never has an ad.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
