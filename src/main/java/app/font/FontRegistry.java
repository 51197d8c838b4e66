/*
 * Looks fonts up by normalized name, so a font registered as "Open Sans" is found by "open_sans"
 * or "path/OpenSans". One resource may sit under several names, and a later registration under the
 * same key replaces the earlier one.
 */
package app.font;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks loaded font resources.
 */
public class FontRegistry {

    public final Map<String, FontResource> fonts;

    public FontRegistry() {
        this.fonts = new HashMap<>();
    }

    public FontResource getFont(String name) {
        if (name == null) {
            return null;
        }

        return fonts.get(FontKeys.normalizeKey(name));
    }

    /**
     * Returns a new set, so each resource appears once however many names it has, and changing the
     * result does not touch the registry.
     */
    public Set<FontResource> getAllFonts() {
        return new HashSet<>(fonts.values());
    }

    public void registerFont(String name, FontResource font) {
        if (name == null) {
            return;
        }

        fonts.put(FontKeys.normalizeKey(name), font);
    }
}
