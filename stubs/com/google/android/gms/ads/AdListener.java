// Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad service is not rebuilt; this never has an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}
}
