// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /** Reads the whole stream in the given charset and closes it; null with error set when reading fails. */
    public static String inputStreamToString(InputStream in, String charset, ErrorEx error) {
        try (InputStream input = in) {
            return new String(input.readAllBytes(), charset);
        } catch (IOException e) {
            error.setError("IO_ERROR", "DESCRIPTION: Error de lectura", "EXCEPTION: " + e.getMessage());
            return null;
        }
    }
}
