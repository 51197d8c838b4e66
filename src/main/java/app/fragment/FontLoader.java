/*
 * Maps font names to asset files and loads them on demand into one static FontRegistry shared by
 * every FontLoader instance. The static block and registerFonts fill fontPaths under normalized
 * keys. getFontFamily and getTypeface check the registry first; on a miss, loadFont reads the
 * mapped file or, for an unmapped name, loads every mapped file and asks the registry again.
 * createFont registers each loaded font under both its name and its asset path, so loadFontFile
 * skips a file that was already loaded under another name. It then runs the first FontParser that
 * supports the path so it can add to the registry.
 */
package app.fragment;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import app.font.FontKeys;
import app.font.FontParser;
import app.font.FontRegistry;
import app.font.FontResource;

import app.util2.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FontLoader {

    /**
     * This registry is static, so fonts loaded through one instance are visible to all of them.
     */
    public static FontRegistry registry = new FontRegistry();

    public static Typeface defaultTypeface;

    /**
     * Keys pass through FontKeys.normalizeKey. A later registration whose key normalizes to the
     * same value overwrites the earlier path.
     */
    public static Map<String, String> fontPaths = new HashMap<String,String>();

    static {
        registerFont("AGIserif", "fonts/agiserif.ttf");
        registerFont("AGITypewriter", "fonts/agitypewriter.ttf");
        registerFont("AmazeD", "fonts/amazeditalic.ttf");
        registerFont("BriskExtended", "fonts/brisk.ttf");
        registerFont("CACFuturaCasualBold", "fonts/futuracasualbold.ttf");
        registerFont("CACPinafore", "fonts/pinafore.ttf");
        registerFont("CafeNoire", "fonts/cafenoire.ttf");
        registerFont("ChiselCondensed", "fonts/chiselnormal.ttf");
        registerFont("FrancisGothic", "fonts/francisgothic.ttf");
        registerFont("FrancisGothicReduced", "fonts/francisgothiccondensed.ttf");
        registerFont("Fusi", "fonts/fusi.ttf");
        registerFont("Geo", "fonts/geo.ttf");
        registerFont("Handwriting", "fonts/handwriting.ttf");
        registerFont("Hucklebuck", "fonts/hucklebuck.ttf");
        registerFont("Lasko", "fonts/lasko.ttf");
        registerFont("Lovebirds", "fonts/lovebirds.ttf");
        registerFont("MilliJW", "fonts/milli_jw.ttf");
        registerFont("Otto Matic Sans", "fonts/ottomatsan.ttf");
        registerFont("WildBill", "fonts/wildbill.ttf");
        registerFont("VogelWide", "fonts/vogel.ttf");
        // The names app/render3/FontLoader maps load here too (the page renderer loads through here).
        registerFont("RockwellBold", "fonts/rocb.ttf");
        registerFont("Rockwell", "fonts/roc.ttf");
        registerFont("PigPenTwo", "fonts/pigptp.ttf");
        registerFont("ErinB", "fonts/erinb.ttf");
        registerFont("LadyScript", "fonts/ladyscript.ttf");
        registerFont("Milli", "fonts/milli.ttf");
        registerFont("Moonstruck", "fonts/moonstruck.ttf");
        registerFont("SageScript", "fonts/sagescript.ttf");
        registerFont("SageScript1", "fonts/sagescript1.ttf");
    }

    public static Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    public static Collection<FontResource> getAllFonts() {
        return registry.getAllFonts();
    }

    public static void registerFont(final String key, final String filePath) {
        fontPaths.put(FontKeys.normalizeKey(key), filePath);
    }

    /**
     * Each entry must be "name:path". An entry is skipped when splitting on ':' does not give
     * exactly two parts. For example, "Geo:fonts/geo.ttf" registers, but "Geo" or "a:b:c" is
     * ignored.
     */
    public static void registerFonts(final String[] fontsConfig) {

        for (final String entry : fontsConfig) {
            final String[] parts = entry.split(":");

            if (parts.length == 2) {
                registerFont(parts[0], parts[1]);
            }
        }
    }

    public static void setDefaultTypeface(final Typeface defaultTypeface) {
        FontLoader.defaultTypeface = defaultTypeface;
    }

    public final AssetManager assets;

    public FontLoader(final AssetManager assets) {
        this.assets = assets;
    }

    /**
     * The name goes to the registry as given, unnormalized. Without an AssetManager, only fonts
     * already in the registry can be returned, and a miss gives null.
     */
    public FontResource getFontFamily(final String name) {
        FontResource result = registry.getFont(name);
        if (result == null && assets != null) {
            result = loadFont(name);
        }
        return result;
    }

    public Typeface getTypeface(final String name) {
        final FontResource resource = getFontFamily(name);
        Typeface result = null;
        if (resource != null) {
            result = resource.getTypeface();
        }
        return result;
    }

    /**
     * Keys the registry already holds are skipped. loadFontFile also skips any path that was
     * already loaded.
     */
    public void loadAll() {
        for (final Map.Entry<String, String> entry : fontPaths.entrySet()) {
            if (registry.getFont(entry.getKey()) == null) {
                loadFontFile(entry.getKey(), entry.getValue());
            }
        }
    }

    public final FontResource loadFont(final String name) {
        final String path = fontPaths.get(FontKeys.normalizeKey(name));

        FontResource result = null;
        if (path == null) {
            // For an unmapped name, every mapped font file is read before the lookup is retried.
            // The result is still null if no loaded font registered that name.
            Logger.printInfo("FontLoader", String.format("Unable to locate %s - loading all", name));
            loadAll();
            result = registry.getFont(name);
        }
        else {
            result = loadFontFile(name, path);
        }

        return result;
    }

    public final FontResource loadFontFile(final String name, final String path) {

        // A file path serves as a registry key too, so the same asset is never created twice.
        FontResource result = registry.getFont(path);
        if (result != null) {
            return result;
        }

        // When the asset cannot be read, createFromAsset throws rather than returning null.
        Typeface typeface = Typeface.createFromAsset(assets, path);
        return createFont(name, path, typeface);
    }

    public final FontResource createFont(final String name, final String path, final Typeface typeface) {
        final FontResource font = new FontResource(name, typeface);
        registry.registerFont(name, font);

        // Associate font with file path to prevent loading the same file twice.
        registry.registerFont(path, font);

        // Only the first parser whose supports() accepts the path runs. The break after it means
        // no other parser is tried, even when parsing fails. An IOException is only logged, and
        // the font is still returned.
        for (final FontParser parser : FontParser.PARSERS) {
            if (parser.supports(path)) {
                try {
                    parser.parse(assets.open(path), font, registry);
                }
                catch (IOException e) {
                    Logger.printInfoWithThrowable("FontLoader", String.format("Failed to parse %s", path), e);
                }
                break;
            }
        }

        return font;
    }
}
