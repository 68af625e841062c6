// Stand-in for the ad network's banner view (part of its ad library, not in the files): an ad
// service is not rebuilt; this shows a plain placeholder banner with a word on it.
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class PubliView extends TextView {

    public PubliView(AppParams appParams) {
        super((Activity) appParams.getActivity());
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(40, 60, 120));
        setTextColor(Color.WHITE);
        setPadding(8, 8, 8, 8);
        setText("Ad");
    }

    public void setLanguage(String language) {}

    public void start() {}

    public void free() {}
}
