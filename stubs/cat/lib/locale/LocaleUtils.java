// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.locale;

import java.util.Locale;

public class LocaleUtils {

    /** The two-letter language code. */
    public static String getISO1Language(Locale locale) {
        return locale == null ? "" : locale.getLanguage();
    }

    /** The two-letter country code ("" when the locale names none). */
    public static String getISO1Country(Locale locale) {
        return locale == null ? "" : locale.getCountry();
    }
}
