/*
 * Base class for format-specific font parsers. PARSERS lists a TrueType parser and then an
 * OpenType one in a fixed-size list, and each parse call registers the font's names into the given
 * registry.
 */
package app.font;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Parses a font file and registers its names with a registry.
 */
public abstract class FontParser {

    public static final List<FontParser> PARSERS = Arrays.asList(
            new TtfFontParser(), new OtfFontParser());

    public abstract boolean supports(String name);

    public abstract void parse(InputStream is, FontResource font, FontRegistry registry)
            throws IOException;
}
