/*
 * Builds a personalised template card, renders or exports its SVG pages through PageRenderer and
 * SvgPageExporter, and parses the results as XML to check what each page carries. Pages arrive
 * through a PageListener callback and are collected by page number. The maps are read right after
 * the render call returns, so the listener must have been called by then. The first test checks
 * images, text escaping and the signature path. The second checks that every font FontLoader has
 * loaded appears as a font-family on an exported group.
 */
package app.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.apiclient.content.Draft;
import agi.app.product.CardModelTest;
import agi.app.product.DefaultRenderableCard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import app.font.FontResource;
import app.fragment.FontLoader;
import app.render2.CardLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import host.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The personalised pages as the send job exports them.
 */
@RunWith(AppRunner.class)
public class SvgPagesTest {

    static Document parse(SvgDocument svg) throws Exception {
        // Serialising to a string and parsing it again with a standard DOM parser fails unless the
        // output is well-formed XML, including the escaped characters of the message.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(svg.toSvgString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void eachPageCarriesItsImagesOnceWithPhotoMessageAndSignature() throws Exception {
        DefaultRenderableCard card = CardModelTest.templateCard();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 40×30 red PNG written to the cache directory gives the image picker a real local file.
        Bitmap pixels = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ((CardLayout) card.getPage(2)).getImagePickerInstances().get(0).setImage(Uri.parse(photo.getPath()));
        CardLayout inside = (CardLayout) card.getPage(3);
        inside.getMessageInstances().get(0).setText("Happy birthday, Ann & <you> 😀");
        CardModelTest.sign(inside);
        Draft draft = new Draft(RuntimeEnvironment.getApplication(), card, new String[0], 1001);
        // Maps the URL-encoded local photo path to the encoded uploaded URL, so the rendered page
        // can link the remote copy in place of the local file.
        draft.putPersonalization("agi.content.actions.IMAGE_UPLOAD", new JSONObject().put(
                URLEncoder.encode(photo.getPath()), URLEncoder.encode("https://cdn.test/up/photo.jpg")).toString());

        final Map<Integer, SvgDocument> pages = new HashMap<>();
        PageRenderer.renderPageNumbers(RuntimeEnvironment.getApplication(), draft, new PageRenderer.PageListener() {
            @Override
            public void onPageReady(SvgDocument document, int pageNumber) {
                pages.put(pageNumber, document);
            }
        }, new int[] {1, 23}, false);

        // The cover image lies over the cover's photos, and only there.
        NodeList cover = parse(pages.get(1)).getDocumentElement().getElementsByTagName("image");
        assertEquals(1, cover.getLength());
        assertTrue(((Element) cover.item(0)).getAttribute("xlink:href").contains("/product/1001/foc/0"));
        Element root = parse(pages.get(23)).getDocumentElement();
        // The 2160 height matches the template page height; page 23 is rendered as one document
        // holding the inside background, the photo, the message and the signature.
        assertEquals("0.0 0.0 3060.0 2160.0", root.getAttribute("viewBox"));
        NodeList images = root.getElementsByTagName("image");
        assertEquals(2, images.getLength());
        // The background link carries the product number, the ioc image and the client_id and dpi
        // query, while the photo link is the uploaded URL rather than the local path.
        assertTrue(((Element) images.item(0)).getAttribute("xlink:href").contains("/product/1001/ioc/0?client_id=client&dpi=600"));
        assertEquals("https://cdn.test/up/photo.jpg", ((Element) images.item(1)).getAttribute("xlink:href"));
        assertEquals("Happy birthday, Ann & <you> 😀", root.getElementsByTagName("text").item(0).getTextContent());
        NodeList paths = root.getElementsByTagName("path");
        assertEquals(1, paths.getLength());
        Element path = (Element) paths.item(0);
        // The signature drawn by CardModelTest.sign becomes one path with a move and a line; its
        // width sits on the path, while the stroke colour sits on the parent group, as the
        // message's fill does on the text's parent.
        assertEquals("M 10.0 20.0 L 300.0 120.0 ", path.getAttribute("d"));
        assertEquals("6.0", path.getAttribute("stroke-width"));
        assertEquals("#1A237E", ((Element) path.getParentNode()).getAttribute("stroke"));
        assertEquals("#333333", ((Element) root.getElementsByTagName("text").item(0).getParentNode()).getAttribute("fill"));
    }

    @Test
    public void fontSamplePagesShowEveryLoadedFont() throws Exception {
        FontLoader loader = new FontLoader(RuntimeEnvironment.getApplication().getAssets());
        // getAllFonts is read after these three families are requested; at least three names are
        // required further down.
        loader.getFontFamily("Geo");
        loader.getFontFamily("Lasko");
        loader.getFontFamily("Fusi");
        Set<String> loaded = new HashSet<>();
        for (FontResource font : FontLoader.getAllFonts()) {
            loaded.add(font.getName());
        }
        DefaultRenderableCard card = CardModelTest.templateCard();
        Draft draft = new Draft(RuntimeEnvironment.getApplication(), card, new String[0], 1001);

        final Set<String> shown = new HashSet<>();
        SvgPageExporter.exportPages(RuntimeEnvironment.getApplication(), draft, new PageRenderer.PageListener() {
            @Override
            public void onPageReady(SvgDocument document, int pageNumber) {
                // getAttribute gives an empty string for a group without font-family, so the
                // equality below also requires every exported group to name a loaded font.
                NodeList groups = document.getDocument().getElementsByTagName("g");
                for (int i = 0; i < groups.getLength(); i++) {
                    shown.add(((Element) groups.item(i)).getAttribute("font-family"));
                }
            }
        }, card.getSvgPages());

        assertTrue(loaded.size() >= 3);
        // Equality works in both directions: each loaded font appears on some exported page, and
        // no page names a font outside the loaded set.
        assertEquals(loaded, shown);
    }
}
