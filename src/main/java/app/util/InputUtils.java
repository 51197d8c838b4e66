/*
 * Checks form input against Android's EMAIL_ADDRESS pattern, which must match the whole value, so
 * leading or trailing spaces fail.
 */
package app.util;

import android.util.Patterns;

/**
 * Checks on what a user types into forms.
 */
public final class InputUtils {

    /**
     * A null or empty value is not an address.
     */
    public static boolean isValidEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
