/*
 * Pairs a typeface with the set of code points it can draw, and answers whether a string is fully
 * supported and which of its UTF-16 indices are not. A parser fills the set through setCodePoints;
 * while the set is empty, every text counts as supported. Tab, line feed, carriage return, space
 * and both quote marks are never reported as missing.
 */
package app.font;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A loaded font: its name, its typeface and the code points it supports.
 */
public class FontResource {

    /**
     * Unicode "code points" we want to not consider as missed or overflowed.
     * <p>
     * 0x00022 - "
     * 0x00027 - '
     * 0x00009 - tab
     * 0x0000A - line feed
     * 0x0000D - carriage return
     * 0x00020 - space
     */
    public static final Set<Integer> IGNORED_CODE_POINTS = new HashSet<>();
    static {
        IGNORED_CODE_POINTS.add(0x00009);
        IGNORED_CODE_POINTS.add(0x0000A);
        IGNORED_CODE_POINTS.add(0x0000D);
        IGNORED_CODE_POINTS.add(0x00020);
        IGNORED_CODE_POINTS.add(0x00022);
        IGNORED_CODE_POINTS.add(0x00027);
    }

    public final String name;
    public final Typeface typeface;

    // all supported code points as a string
    public String text;

    // code points this font supports; empty when they are not tracked
    public final Set<Integer> supportedCodePoints;

    public FontResource(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
        this.supportedCodePoints = new HashSet<>();
    }

    /**
     * Adds to whatever is already in the set rather than replacing it, while text is rebuilt from
     * this array alone. An invalid code point makes the String constructor throw.
     */
    public void setCodePoints(int[] codePoints) {
        for (int i = 0; i < codePoints.length; i++) {
            supportedCodePoints.add(codePoints[i]);
        }

        this.text = new String(codePoints, 0, codePoints.length);
    }

    public String getName() {
        return name;
    }

    /**
     * returns the backing Typeface for this font
     */
    public Typeface getTypeface() {
        return this.typeface;
    }

    /**
     * @return the supported code points as a string, or null if they were never set
     */
    public String getText() {
        return text;
    }

    /**
     * Indicate that this font supports the provided string
     * @param text of the string we want to verify
     * @return true if the font supports this string
     */
    public boolean supportsText(String text) {
        if (supportedCodePoints.size() == 0) {
            // no code points are tracked for this font, so accept any text
            return true;
        }
        else {
            Set<Integer> inputCodePoints = new HashSet<>();

            int numUnits = text.length();
            // Steps by code point, not by char, so a surrogate pair counts as one supplementary
            // code point. An empty text yields an empty set and is supported.
            for( int offset = 0; offset < numUnits; ) {
                int cp = text.codePointAt(offset);

                // Ignored code points are dropped here, so a string of only spaces and quotes
                // passes against any non-empty set.
                if (!IGNORED_CODE_POINTS.contains(cp)) {
                    inputCodePoints.add(cp);
                }

                offset += Character.charCount(cp);
            }

            return supportedCodePoints.containsAll(inputCodePoints);
        }
    }

    /**
     * Return a list of integers. Each integer is the index
     * of a character in the string that is *not* supported
     * by this font.
     * If this font does not track its code points then
     * it will return an empty list.
     */
    public List<Integer> findUnsupportedIndices(String text) {
        List<Integer> unsupportedIndices = new ArrayList<>();

        if (supportedCodePoints.size() == 0) {
            return unsupportedIndices;
        }

        // Example: with only 'a' supported, "ab" yields [1], and "a" followed by U+1F600 yields
        // [1, 2] because that code point spans two chars.
        for( int offset = 0; offset < text.length(); )
        {
            // get the current integer-code point
            int cp       = text.codePointAt(offset);
            int numUnits = Character.charCount(cp);

            // we don't care about ignored code points... if the font
            // does not support them, the renderer should just remove them.
            if (!supportedCodePoints.contains(cp) && !IGNORED_CODE_POINTS.contains(cp)) {
                unsupportedIndices.add(offset);

                // add the indices of the remaining units of this code point
                for (int j = 1; j < numUnits; j++) {
                    unsupportedIndices.add(offset + j);
                }
            }

            offset += numUnits;
        }

        return unsupportedIndices;
    }
}
