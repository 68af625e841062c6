package com.torvitra.solitario4in1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start: Robolectric stands in for Android, creates MainActivity as Android does and
 * runs its main looper; this prints the page the user sees and the main menu's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("page: " + (activity.findViewById(R.id.logoSurface) != null ? "logo" : "other"));
        for (int i = 0; i < 100 && activity.findViewById(R.id.mainMenuSurface) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("page: " + (activity.findViewById(R.id.mainMenuSurface) != null ? "main menu" : "other"));
        int[] rows = {R.id.mnu_klondike, R.id.mnu_pyramid, R.id.mnu_free_cell, R.id.mnu_spider, R.id.mnu_memory};
        for (int row : rows) {
            View view = activity.findViewById(row);
            if (view != null && view.getVisibility() == View.VISIBLE) System.out.println("  " + texts(view));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder res = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) res.append(res.length() > 0 ? " | " : "").append(text);
            }
        }
        return res.toString();
    }
}
