/*
 * Pattern.matches compiles the expression on every call and needs the whole value to match: "12"
 * against \d+ is true, "12a" is false.
 */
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
    }
}
