// Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad service is not rebuilt; this never has an ad.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
