package app.text;

import java.util.regex.Pattern;

/**
 * Whole-text matching against a regular expression, as the store locator checks postal codes.
 */
public final class Patterns {

    /**
     * False for null text.
     */
    public static boolean matches(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }
}
