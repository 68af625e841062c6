// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.utils;

import java.text.NumberFormat;

public class NumberToString {

    public static String toString(int value) {
        return Integer.toString(value);
    }

    /** Zero-padded to at least digits digits. */
    public static String toString(int value, int digits) {
        String res = Integer.toString(Math.abs(value));
        while (res.length() < digits) res = "0" + res;
        return value < 0 ? "-" + res : res;
    }

    /** A number for display, grouped by thousands. */
    public static String toNumber(int value) {
        return toNumber(value, 0);
    }

    /** A number for display, grouped by thousands, with decimals decimal places. */
    public static String toNumber(int value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    public static String toStringTrueFalse(boolean value) {
        return value ? "true" : "false";
    }
}
