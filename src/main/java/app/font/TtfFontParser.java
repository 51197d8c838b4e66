/*
 * Reads a TrueType font, records on the resource the code points of its first cmap subtable, then
 * registers the resource under the font's family, full and PostScript names. The same resource
 * object is shared by every name it is registered under.
 */
package app.font;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.NameRecord;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;

public class TtfFontParser extends FontParser {

    @Override
    public boolean supports(String path) {
        // Suffix match only and case-sensitive, as in the OpenType parser.
        return path.endsWith("ttf");
    }

    @Override
    public void parse(InputStream is, FontResource font, FontRegistry registry) throws IOException {
        // parse truetype font, get name info
        TrueTypeFont truetype = new TTFParser().parse(is);

        // record the code points of the font's first mapping table
        font.setCodePoints(codePoints(truetype.getCmap().getCmaps()[0], truetype.getNumberOfGlyphs()));

        for (String name : collectNames(truetype)) {
            registry.registerFont(name, font);
        }
    }

    /**
     * Name IDs 1, 4 and 6 are the family, full and PostScript names in the OpenType name table.
     * The set removes the copies that records for different platforms and languages repeat.
     */
    public final Set<String> collectNames(TrueTypeFont truetype) throws IOException {
        Set<String> result = new HashSet<>();

        for (NameRecord record : truetype.getNaming().getNameRecords()) {
            switch (record.getNameId()) {
                case 1:
                case 4:
                case 6:
                    result.add(record.getString());
                    break;
                default:
                    // don't use other name IDs
                    break;
            }
        }

        return result;
    }

    /**
     * The code points the mapping table gives any glyph, collected glyph by glyph.
     */
    public final int[] codePoints(CmapSubtable cmap, int glyphCount) {
        Set<Integer> codes = new HashSet<>();
        for (int glyph = 0; glyph < glyphCount; glyph++) {
            List<Integer> glyphCodes = cmap.getCharCodes(glyph);
            if (glyphCodes != null) {
                codes.addAll(glyphCodes);
            }
        }
        int[] result = new int[codes.size()];
        int i = 0;
        for (int code : codes) {
            result[i++] = code;
        }
        return result;
    }
}
