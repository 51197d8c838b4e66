/*
 * Parses the card template resources with SvgParser and SvgLibraryParser and checks the page size,
 * backgrounds and slots that the card builder reads from them. main.svg holds the pages and their
 * use elements, and library.xml holds the shapes and text areas those uses refer to. getImageHref
 * therefore takes both parsers, and a use's href is looked up in the library without its leading
 * '#'. The second test builds UseElements directly from transform strings.
 */
package app.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.app.cardbuilder.svg.SvgParser;
import agi.app.cardbuilder.svg.SvgParser.UseElement;

import java.io.InputStream;
import java.util.List;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The card template the stand-in server serves (main.svg and library.xml), read the way the card
 * builder reads it.
 */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class CardTemplateTest {

    static InputStream served(String name) {
        // Loaded from the test classpath; a missing resource gives a null stream.
        return CardTemplateTest.class.getResourceAsStream("/stubs/server/catalog/card/" + name);
    }

    @Test
    public void templateGivesPagesBackgroundsAndSlots() {
        SvgParser main = new SvgParser();
        main.parse2(served("main.svg"));
        SvgLibraryParser library = new SvgLibraryParser();
        library.parse2(served("library.xml"));

        assertEquals(1560, main.getWidth());
        assertEquals(2160, main.getHeight());
        assertEquals("foc.png", main.getImageHref(main.getNode("page_1"), library));
        // Inside pages name their background through a use of a library image.
        assertEquals("ioc.png", main.getImageHref(main.getNode("page_2"), library));

        UseElement photo = main.getUseElements(main.getNode("page_2")).get(1);
        assertTrue(photo.isPhoto());
        // substring(1) drops the '#' of a fragment reference such as '#text' to leave the library
        // id.
        SvgLibraryParser.ShapeElement picker = library.getShape(photo.getHref().substring(1));
        assertEquals(1200f, picker.getWidth(), 0f);
        assertEquals(900f, picker.getHeight(), 0f);

        List<UseElement> inside = main.getUseElements(main.getNode("page_3"));
        UseElement text = inside.get(1);
        assertTrue(text.isText());
        assertEquals("Type your message", text.getPrompt());
        assertEquals("Wishing you a wonderful day!", text.getMessage());
        assertEquals(165f, text.getX(), 0f);
        assertEquals(780f, text.getY(), 0f);
        SvgLibraryParser.MessageElement area = library.getTextArea("text");
        assertEquals(1200f, area.getWidth(), 0f);
        assertEquals(72f, area.getFontSize(), 0f);
        assertEquals("middle", area.getTextAnchor());
        assertTrue(inside.get(2).isSignature());
        assertEquals(1600f, inside.get(2).getY(), 0f);
    }

    @Test
    public void aScaledUseMatrixStillGivesItsOffsets() {
        // The example SvgParser documents: a-d other than 0 and 1.
        UseElement use = new UseElement("#text", "matrix(1.150909 0 0 1 173.8554 74.48822)");

        // Only the translate terms e and f become x and y; the 1.150909 horizontal scale does not
        // change them, and a negative offset passes through as it is.
        assertEquals(173.8554f, use.getX(), 0.0001f);
        assertEquals(74.48822f, use.getY(), 0.0001f);
        assertEquals(-1530f, new UseElement("#iocbg", "matrix(1 0 0 1 -1530 0)").getX(), 0f);
    }
}
