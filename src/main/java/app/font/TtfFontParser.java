package app.font;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import o.a.a.c.r;
import o.a.a.c.w;
import o.a.a.c.y;

public class TtfFontParser extends FontParser {

    @Override
    public boolean supports(String path) {
        return path.endsWith("ttf");
    }

    @Override
    public void parse(InputStream is, FontResource font, FontRegistry registry) throws IOException {
        // parse truetype font, get name info
        y truetype = new w().a(is);

        // record the code points of the font's first mapping table
        font.setCodePoints(truetype.b().h()[0].a());

        for (String name : collectNames(truetype)) {
            registry.registerFont(name, font);
        }
    }

    public final Set<String> collectNames(y truetype) {
        Set<String> result = new HashSet<>();

        for (r record : truetype.i().h()) {
            switch (record.a()) {
                case 1:
                case 4:
                case 6:
                    result.add(record.d());
                    break;
                default:
                    // don't use other name IDs
                    break;
            }
        }

        return result;
    }

}
