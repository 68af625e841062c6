package com.torvitra.solitario4in1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Partida;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Does the Android host's part for the tests: installs the app signed, runs the main looper, plays
 * the screen compositor for GameView (draws it) and delivers touches and activity results.
 */
final class Host {
    private Host() {}

    static ActivityController<MainActivity> launch() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(MainActivity.APP_PACKAGE);
        info.signatures = new Signature[]{new Signature(new byte[]{1})};
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the looper until view id shows (10 s at the most). */
    static View await(MainActivity activity, int id) {
        for (int i = 0; i < 100 && activity.findViewById(id) == null; i++) idle(100);
        return activity.findViewById(id);
    }

    static GameView gameView(MainActivity activity) {
        return (GameView) ((android.view.ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0);
    }

    static Partida partida(GameView view) {
        try {
            Field field = GameView.class.getDeclaredField("partida");
            field.setAccessible(true);
            return (Partida) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One frame: places piles and card destinations, then lets the ticks move the cards there. */
    static void frame(GameView view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        idle(1000);
    }

    static void touch(GameView view, int action, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(GameView view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        frame(view);
    }

    static void drag(GameView view, int x0, int y0, int x1, int y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        frame(view);
    }

    /** The dialog the activity started last, with the result code it is answered with. */
    static Intent answer(MainActivity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle(10);
        return started.intent;
    }
}
