/*
 * Prints what a user sees at start. It signs the app, builds MainActivity with Robolectric and
 * reports the logo page. It then runs the lifecycle and idles the main looper until the main menu
 * appears. Last, it prints the visible game rows and any ad banner text. It asserts nothing, so it
 * fails only on an exception.
 */
package com.torvitra.solitario4in1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start: Robolectric stands in for Android, creates MainActivity as Android does and
 * runs its main looper; this prints the page the user sees, the main menu's rows and the ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        // Host.sign runs before the activity is built, as in StartTest's signed helper.
        Host.sign();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // Checked right after create, before start, while the logo page is up.
        System.out.println("page: " + (activity.findViewById(R.id.logoSurface) != null ? "logo" : "other"));
        controller.start().postCreate(null).resume().visible();
        // Up to 100 idles of 100 ms each, stopping once the main menu is on the page; if it never
        // comes, the next line prints "other".
        for (int i = 0; i < 100 && activity.findViewById(R.id.mainMenuSurface) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("page: " + (activity.findViewById(R.id.mainMenuSurface) != null ? "main menu" : "other"));
        int[] rows = {R.id.mnu_klondike, R.id.mnu_pyramid, R.id.mnu_free_cell, R.id.mnu_spider, R.id.mnu_memory};
        for (int row : rows) {
            View view = activity.findViewById(row);
            // Rows that are hidden or missing print nothing.
            if (view != null && view.getVisibility() == View.VISIBLE) System.out.println("  " + texts(view));
        }
        String banner = "";
        for (int i = 0; i < 30 && banner.isEmpty(); i++) {  // the ad settings come from a background thread
            // The real sleep gives the background thread wall-clock time, while idling only runs
            // the main looper's queue.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Trimmed, so two hidden surfaces give an empty string and the loop goes on.
            banner = (banner(activity, R.id.publicitatSurfaceTop) + banner(activity, R.id.publicitatSurfaceBottom)).trim();
        }
        System.out.println("ad banner: " + (banner.isEmpty() ? "none" : banner));
    }

    private static String banner(MainActivity activity, int id) {
        // The surface must exist on the page, since its visibility is read without a null check.
        ViewGroup surface = activity.findViewById(id);
        boolean shown = surface.getVisibility() == View.VISIBLE && surface.getChildCount() > 0;
        // Labels the result "top " or "bottom " and reads only the surface's first child.
        return shown ? (id == R.id.publicitatSurfaceTop ? "top " : "bottom ") + texts(surface.getChildAt(0)) : "";
    }

    /**
     * A TextView gives its text, and a ViewGroup joins its children's non-empty texts depth first
     * with " | ". Any other view gives "", so a group holding TextView "A", an ImageView and
     * TextView "B" gives "A | B".
     */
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
