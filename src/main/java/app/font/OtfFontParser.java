package app.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import o.a.a.a.b;
import o.a.a.a.e;

public class OtfFontParser extends FontParser {

    @Override
    public boolean supports(String path) {
        return path.endsWith("otf");
    }

    @Override
    public void parse(InputStream is, FontResource font, FontRegistry registry) throws IOException {
        // parse the font, register each of its names
        e parser = new e();
        byte[] bytes = readAllBytes(is);
        for (b name : parser.f(bytes)) {
            String platformName = name.d();
            registry.registerFont(platformName, font);
        }
    }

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
