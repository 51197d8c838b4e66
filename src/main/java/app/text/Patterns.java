package app.text;

import java.util.regex.Pattern;

/**
 * Regular expression checks on typed text.
 */
public final class Patterns {
    /**
     * True when the whole value matches the expression; a null value matches nothing.
     */
    public static boolean matches(String value, String regex) {
        return value != null && Pattern.matches(regex, value);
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
