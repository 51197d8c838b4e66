package app.svg;

import static org.junit.Assert.assertEquals;

import agi.product.instance.Message;
import agi.product.util.Path;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SvgExportTest {

    @Test
    public void personalisedTextAndSignatureSurviveAsSvg() throws Exception {
        SvgDocument svg = new SvgDocument(new RectF(0, 0, 1530, 2160));
        TextSlot text = new TextSlot(svg.getDocument(), new Message("#336699", "Handwriting", 72, 1),
                new RectF(165, 780, 1365, 1380));
        text.addTextLine(new TextNode(svg.getDocument(), 10, 72, 500, "Café & <you> 😀"));
        svg.append(text);
        Path stroke = new Path();
        stroke.moveTo(1, 2);
        stroke.lineTo(30, 40);
        Matrix place = new Matrix();
        place.setTranslate(465, 1600);
        SignatureSlot signature = new SignatureSlot(svg.getDocument(), new RectF(0, 0, 600, 200), 0xFF1A237E, place);
        signature.addPath(stroke.getPathOperations(), 4f);
        svg.append(signature);

        Document read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(svg.toSvgString().getBytes(StandardCharsets.UTF_8)));

        Element root = read.getDocumentElement();
        assertEquals("0.0 0.0 1530.0 2160.0", root.getAttribute("viewBox"));
        Element textGroup = (Element) root.getElementsByTagName("g").item(0);
        assertEquals("#336699", textGroup.getAttribute("fill"));
        assertEquals("url(#text-slot-mask)", textGroup.getAttribute("mask"));
        assertEquals("Café & <you> 😀", root.getElementsByTagName("text").item(0).getTextContent());
        Element strokes = (Element) root.getElementsByTagName("g").item(1);
        assertEquals("#1A237E", strokes.getAttribute("stroke"));
        assertEquals("matrix(1.0 0.0 0.0 1.0 465.0 1600.0)", strokes.getAttribute("transform"));
        Element path = (Element) root.getElementsByTagName("path").item(0);
        assertEquals("M 1.0 2.0 L 30.0 40.0 ", path.getAttribute("d"));
        assertEquals("4.0", path.getAttribute("stroke-width"));
    }
}
