/*
 * Turns a font name or path into a lookup key: "fonts/Open_Sans-Bold" becomes "opensansbold".
 */
package app.font;

import java.util.Locale;

public class FontKeys {

    public static String normalizeKey(String name) {
        String[] parts = name.split("/");
        name = parts[parts.length - 1];
        return name.replaceAll("[-_ ]", "").toLowerCase(Locale.ROOT);
    }
}
