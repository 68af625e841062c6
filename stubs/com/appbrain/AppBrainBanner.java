// Stand-in for the AppBrain SDK (com.appbrain): an ad service is not rebuilt; this never has an ad.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {
    public AppBrainBanner(Context context) {
        super(context);
    }

    public void requestAd() {}
}
