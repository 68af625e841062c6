// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.utils;

public class StringToNumber {

    public static int intValue(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** true/false (also T/F, yes/no, 1/0, in any case), else fallback. */
    public static boolean booleanValue(String s, boolean fallback) {
        String value = StringUtils.toLowerCase(s == null ? null : s.trim());
        if ("true".equals(value) || "t".equals(value) || "yes".equals(value) || "1".equals(value)) return true;
        if ("false".equals(value) || "f".equals(value) || "no".equals(value) || "0".equals(value)) return false;
        return fallback;
    }
}
