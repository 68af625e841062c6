// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.files;

public class FileUtils {

    /** base and name joined by exactly one "/". */
    public static String concatFolder(String base, String name) {
        String left = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        String right = name.startsWith("/") ? name.substring(1) : name;
        return left + "/" + right;
    }
}
