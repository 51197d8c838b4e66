/*
 * Case-insensitive substring test that tries regionMatches at each start offset. An empty search
 * string always matches, and a null argument throws.
 */
package app.fragment;

public class StringUtils {

    public static boolean containsIgnoreCase(final String src, final String what) {
        final int length = what.length();
        final int max = src.length() - length;

        for (int i = 0; i <= max; i++) {

            if (src.regionMatches(true, i, what, 0, length)) {
                return true;
            }
        }

        return false;
    }
}
