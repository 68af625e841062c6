// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.utils;

public class SetUtils {

    public static boolean stringInArray(String s, boolean ignoreCase, String[] array) {
        if (array != null) {
            for (String item : array) {
                if (StringUtils.equals(s, item, !ignoreCase)) return true;
            }
        }
        return false;
    }
}
