package com.torvitra.solitario4in1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.Pila;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import standin.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Does the Android host's part for the tests: installs the app signed, runs the main looper, plays
 * the screen compositor for GameView (draws it) and delivers touches and activity results.
 */
final class Host {
    private Host() {}

    static ActivityController<MainActivity> launch() {
        // Signing comes first, so the package has a signature by the time the activity starts.
        sign();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** An installed app always has a signature (AppParams reads it); Robolectric's package has none. */
    static void sign() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(MainActivity.APP_PACKAGE);
        info.signatures = new Signature[]{new Signature(new byte[]{1})};
    }

    /** The app's settings, as MainActivity keeps them. */
    static SharedPreferences prefs() {
        // 0 is Context.MODE_PRIVATE. The file name must match MainActivity's own.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    /** Starts the stand-in server (records in memory only) and points the app's requests at it. */
    static StandInServer serve() {
        return serve(null);
    }

    /**
     * Starts the stand-in server with its records in the file recordsFile and points the app's
     * requests at it, HTTPS ones trusting its certificate.
     */
    static StandInServer serve(Path recordsFile) {
        try {
            // Port 0; the port actually used is read back from port() below.
            StandInServer server = StandInServer.start(0, recordsFile);
            for (String scheme : new String[]{"http", "https"}) {
                // These JVM-wide proxy properties route the app's URL connections through the
                // server. They stay set until unserve clears them.
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
            }
            // This changes the default for every HttpsURLConnection made afterwards; unserve
            // leaves it in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
            return server;
        } catch (IOException | GeneralSecurityException e) {
            // Setup failures become AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static void unserve(StandInServer server) {
        server.stop();
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets a background thread of the app work and runs what it posts, until condition holds (5 s at
     * the most); returns whether it holds.
     */
    static boolean until(BooleanSupplier condition) {
        // At most 100 rounds of 50 ms, so 5 s. The condition is checked once more after the loop.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                // The sleep gives the real background thread time to work. idle only runs the
                // paused main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Runs the looper until view id shows (10 s at the most). */
    static View await(MainActivity activity, int id) {
        // 100 × 100 ms of looper time, so 10 s with no real waiting. Returns null if the view
        // never shows.
        for (int i = 0; i < 100 && activity.findViewById(id) == null; i++) idle(100);
        return activity.findViewById(id);
    }

    static GameView gameView(MainActivity activity) {
        return (GameView) ((android.view.ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0);
    }

    static Partida partida(GameView view) {
        // Read by reflection, so renaming GameView's field breaks every test.
        return (Partida) field(view, GameView.class, "partida");
    }

    /** The pile's cards, bottom to top. */
    static List<Carta> cards(Pila pila) {
        List<Carta> res = new ArrayList<>();
        for (int c = 0; c < pila.getNumCartes(); c++) res.add(pila.getCarta(c));
        return res;
    }

    /**
     * Every pile's cards, bottom to top, each as its number in the game, number/suit and + (face up)
     * or - (face down).
     */
    static String board(Partida partida) {
        StringBuilder res = new StringBuilder();
        for (int p = 0; p < partida.getNumPiles(); p++) {
            Pila pila = partida.getPila(p);
            res.append(p).append(':');
            for (int c = 0; c < pila.getNumCartes(); c++) {
                Carta carta = pila.getCarta(c);
                // For example, " 5=4/2+" is the game's card 5, a 4 of suit 2, face up.
                res.append(' ').append(carta.getNumCarta()).append('=').append(carta.getNum()).append('/').append(carta.getPal())
                        .append(carta.isOpen() ? '+' : '-');
            }
            res.append('\n');
        }
        return res.toString();
    }

    /** MainActivity's sound pool, which records what it played. */
    static ShadowSoundPool sounds(MainActivity activity) {
        return shadowOf((SoundPool) field(activity, MainActivity.class, "soundPool"));
    }

    /** The value of target's private field name, declared in type. */
    static Object field(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses and releases the back key, then runs the looper. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs what the back key posted.
        idle(10);
    }

    /** Every activity started since the last call; returns the last one (null when none). */
    static Intent drainStarted(Activity activity) {
        Intent last = null;
        // Each getNextStartedActivity call takes the intent off the shadow's queue, so this leaves
        // it empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** From the main menu, opens the game of row menuId (answering its list with option, when it has one). */
    static GameView open(MainActivity activity, int menuId, int option) {
        activity.findViewById(menuId).performClick();
        // Only a row with a list starts an activity for result. Otherwise option is ignored.
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) answer(activity, option, null);
        idle(10);  // the layout pass, before the first draw
        GameView view = gameView(activity);
        frame(view);
        return view;
    }

    /** One frame: places piles and card destinations, then lets the ticks move the cards there. */
    static void frame(GameView view) {
        // At least 1 × 1, because Bitmap.createBitmap rejects a zero size, as the view has before
        // layout.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        // 500 ms of looper time for the ticks to carry the cards.
        idle(500);
    }

    /** Arranges the board: takes the card num of suit pal from whichever other pile holds it onto pile. */
    static Carta put(Partida partida, int pile, int num, int pal, boolean open) {
        for (int p = 0; p < partida.getNumPiles(); p++) {
            Pila pila = partida.getPila(p);
            // The target pile itself is skipped. A card that is only there makes this throw.
            for (int c = 0; p != pile && c < pila.getNumCartes(); c++) {
                Carta carta = pila.getCarta(c);
                if (carta.getNum() == num && carta.getPal() == pal) {
                    // The card is moved on the lists directly, not through a game move.
                    pila.cartes.remove(carta);
                    partida.getPila(pile).addCarta(carta);
                    if (open) carta.open(); else carta.hide();
                    partida.ordenaCartes();
                    return carta;
                }
            }
        }
        throw new AssertionError("no card " + num + "/" + pal + " left outside pile " + pile);
    }

    /** Arranges the board: moves every card of pile face down onto the deck pile. */
    static void empty(Partida partida, int pile) {
        Pila deck = partida.getPilaBaralla();
        // The deck is never emptied into itself; that would take and re-add its top card forever.
        while (pile != deck.getNumPila() && !partida.getPila(pile).isEmpty()) {
            Carta carta = partida.getPila(pile).getTopCarta();
            partida.getPila(pile).cartes.remove(carta);
            deck.addCarta(carta);
            carta.hide();
        }
        partida.ordenaCartes();
    }

    static void tap(GameView view, Carta carta) {
        // A point 5 px inside the card's top-left corner.
        tap(view, carta.getX() + 5, carta.getY() + 5);
    }

    static void drag(GameView view, Carta carta, int x, int y) {
        drag(view, carta.getX() + 5, carta.getY() + 5, x, y);
    }

    /** Drags carta (with the cards above it) onto the pile's place. */
    static void drag(GameView view, Carta carta, Pila pila) {
        drag(view, carta, pila.getRect().centerX(), pila.getRect().centerY());
    }

    /** Drags carta (with the cards above it) onto target. */
    static void drop(GameView view, Carta carta, Carta target) {
        drag(view, carta, target.getX() + 5, target.getY() + 5);
    }

    static void touch(GameView view, int action, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        // Offsets by the view's screen position, so x and y are given relative to the view.
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    static void tap(GameView view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        frame(view);
    }

    static void drag(GameView view, int x0, int y0, int x1, int y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A single MOVE straight to the target, then UP there.
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        frame(view);
    }

    /** The dialog the activity started last, with the result code it is answered with. */
    static Intent answer(MainActivity activity, int resultCode, Intent data) {
        // Needs an activity started for result; with none, started is null.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result is delivered under the request code the activity used to start the intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle(10);
        return started.intent;
    }
}
