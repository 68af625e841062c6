// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.utils;

import java.util.Locale;

public class StringUtils {

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    public static String notEmpty(String s, String fallback) {
        return isEmpty(s) ? fallback : s;
    }

    /** The first n characters (the whole string when shorter); null stays null. */
    public static String copy(String s, int n) {
        return copy(s, 0, n);
    }

    /** length characters from index from, cut at the end of the string. */
    public static String copy(String s, int from, int length) {
        if (s == null) return null;
        int start = Math.max(0, Math.min(from, s.length()));
        return s.substring(start, Math.max(start, Math.min(s.length(), start + length)));
    }

    /** Replaces every occurrence of find with value. */
    public static String substString(String text, String find, String value) {
        return substString(text, find, value, (byte)0, 0, true);
    }

    /**
     * Replaces find with value at most times times (0: all of them), searching from index start,
     * with or without regard to case.
     */
    public static String substString(String text, String find, String value, byte times, int start, boolean caseSensitive) {
        if (text == null || isEmpty(find)) return text;
        StringBuilder res = new StringBuilder(text.substring(0, Math.min(Math.max(start, 0), text.length())));
        int from = res.length();
        int replaced = 0;
        int pos = stringPos(text, find, from, caseSensitive);
        while (pos != -1 && (times <= 0 || replaced < times)) {
            res.append(text, from, pos).append(notNull(value));
            from = pos + find.length();
            replaced++;
            pos = stringPos(text, find, from, caseSensitive);
        }
        return res.append(text.substring(from)).toString();
    }

    /** The index-th field of s split at separator, or "" when there is none. */
    public static String getParam(String s, char separator, int index) {
        if (s == null || index < 0) return "";
        String[] fields = s.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
        return index < fields.length ? fields[index] : "";
    }

    /** Index of find in s from start, or -1. */
    public static int stringPos(String s, String find, int start, boolean caseSensitive) {
        if (s == null || find == null) return -1;
        if (!caseSensitive) {
            s = s.toLowerCase(Locale.ROOT);
            find = find.toLowerCase(Locale.ROOT);
        }
        return s.indexOf(find, Math.max(start, 0));
    }

    public static boolean equals(String a, String b, boolean caseSensitive) {
        if (a == null || b == null) return a == b;
        return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }
}
