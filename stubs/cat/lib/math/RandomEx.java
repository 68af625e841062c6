// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.math;

import java.util.Random;

public class RandomEx {
    private static final Random RANDOM = new Random();

    /** 0 to n-1. */
    public static int random(int n) {
        return RANDOM.nextInt(n);
    }
}
