// Stand-in for the ad network's full-screen ad (part of its ad library, not in the files): an ad
// service is not rebuilt; this shows a plain placeholder saying which ad it stands for, and
// closes on its Close button or back.
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialActivity extends Activity {
    private static final String[] TYPES = {"Home page", "Interstitial ad", "Promoted app"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("TYPE", 1);
        String text = (type >= 0 && type < TYPES.length ? TYPES[type] : "Ad") + " (stand-in)";
        if (type == 2) text += "\n" + getIntent().getStringExtra("PACKAGE");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText(text);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }
}
