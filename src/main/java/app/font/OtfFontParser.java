/*
 * Registers an OpenType/CFF font under the name of each font found in its CFF data. It never calls
 * setCodePoints, so the resource accepts any text.
 */
package app.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;

public class OtfFontParser extends FontParser {

    @Override
    public boolean supports(String path) {
        // Matches by suffix alone and case-sensitively, so "x.OTF" is not accepted.
        return path.endsWith("otf");
    }

    @Override
    public void parse(InputStream is, FontResource font, FontRegistry registry) throws IOException {
        // parse the font, register each of its names
        CFFParser parser = new CFFParser();
        byte[] bytes = readAllBytes(is);
        for (CFFFont name : parser.parse(bytes)) {
            String platformName = name.getName();
            registry.registerFont(platformName, font);
        }
    }

    /**
     * Copies the stream into memory in reads of up to 16384 bytes until end of stream; the stream
     * is left open for the caller.
     */
    public final byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead;
        byte[] data = new byte[16384];

        while ((bytesRead = is.read(data, 0, data.length)) != -1) {
            baos.write(data, 0, bytesRead);
        }

        baos.flush();

        return baos.toByteArray();
    }
}
