// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.timers;

public interface Timezable {
    void onTimer(TimerEx sender);
}
