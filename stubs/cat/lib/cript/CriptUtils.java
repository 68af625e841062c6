// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.cript;

import cat.lib.errors.ErrorEx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CriptUtils {
    // The records server reverses bookCript with the same key.
    private static final byte[] BOOK_KEY = "solitario".getBytes(StandardCharsets.US_ASCII);

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String md5Cript(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The UTF-8 text XORed with the key, as lowercase hex. */
    public static String bookCript(String text, ErrorEx error) {
        if (text == null) {
            error.setError("CRIPT_ERROR", "DESCRIPTION: Text buit");
            return null;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= BOOK_KEY[i % BOOK_KEY.length];
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder res = new StringBuilder();
        for (byte b : bytes) res.append(String.format("%02x", b));
        return res.toString();
    }
}
