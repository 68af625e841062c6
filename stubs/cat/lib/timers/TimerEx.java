// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.timers;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener every period ms on the main thread, through a Handler on the main Looper, so
 * ticks never run beside the UI thread's own work.
 */
public class TimerEx {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timezable listener = null;
    private long period = 0;
    private boolean once = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!once) handler.postDelayed(this, period);
            listener.onTimer(TimerEx.this);
        }
    };

    /** The first tick after delay ms, then one every period ms (only the first when once). */
    public void start(Timezable listener, long delay, long period, boolean once) {
        stop();
        this.listener = listener;
        this.period = period;
        this.once = once;
        handler.postDelayed(tick, delay);
    }

    public void start(Timezable listener, long period) {
        start(listener, period, period, false);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
