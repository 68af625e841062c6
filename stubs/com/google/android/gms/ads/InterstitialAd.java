// Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad service is not rebuilt; this never has an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = null;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {}

    /** No ad ever loads: the listener hears of no fill. */
    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
