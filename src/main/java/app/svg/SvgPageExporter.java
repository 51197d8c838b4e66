/*
 * Builds font sample sheets. All loaded fonts are split over the given pages, each page gets an
 * SvgDocument with one sample line per font, and the listener receives each page with its page
 * number. Page 23 is made 3060 wide, the same spread width the renderer uses.
 */
package app.svg;

import agi.apiclient.content.Draft;
import agi.product.RenderableProduct;

import android.content.Context;
import android.graphics.RectF;

import app.fragment.FontLoader;
import app.font.FontResource;
import app.design.page.PageContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgPageExporter {

    public static void appendFontSamples(List<FontResource> fontResources, SvgDocument svgDocument, float textSize)
    {
        Document doc = svgDocument.getDocument();
        float textY = textSize;

        for (FontResource resource : fontResources)
        {
            Element textElement = doc.createElementNS("http://www.w3.org/2000/svg", "g");
            textElement.setAttribute("font-family", resource.getName());
            // Font size is 90% of the line height, capped at 75: a line height of 250 gives 75,
            // and a line height of 50 gives 45.
            textElement.setAttribute("font-size", String.valueOf(Math.min(75, textSize * 0.9)));
            textElement.setAttribute("fill", "#000000");
            // Lines start one line height down and step by that height, 20 units from the left
            // edge.
            textElement.setAttribute("transform", String.format("translate(20 %s)", textY));
            SvgDocument.appendAll(textElement, new TextNode(doc, 0, 0, 0, resource.getName() + ": abcdefghijklmnopqrstuvwxyz !@#$%^&*()"));
            doc.getDocumentElement().appendChild(textElement);

            textY += textSize;
        }
    }

    public static void exportPages(Context context, final Draft draft, final PageRenderer.PageListener listener, final List<PageContext> pages) {

        RenderableProduct product = draft.getProduct();

        List<FontResource> allFonts = new ArrayList<>(FontLoader.getAllFonts());

        float pageHeight = (float)product.getProductSize().bottom;

        // Fonts per page is rounded up: 10 fonts on 3 pages gives 4, 4 and 2, while 5 fonts on 4
        // pages gives 2, 2, 1 and an empty last page.
        int fontsPerPage = (int)Math.ceil((double) allFonts.size() / pages.size());
        float margins = 100;

        // What is left of the page height after the 100-unit margin is shared by a full page of
        // fonts: an 1100-high page with 4 fonts per page gives 250 per line.
        float desiredHeight = (pageHeight - margins) / fontsPerPage;

        int i = 0;
        int fontStart = 0;

        while (i < pages.size())
        {
            PageContext pc = pages.get(i);
            float pageWidth = (float)product.getProductSize().right;

            if (pc.getPageNumber() == 23) pageWidth = 3060;

            SvgDocument svg = new SvgDocument(new RectF(0, 0, pageWidth, pageHeight));

            int fontEnd = Math.min(fontStart + fontsPerPage, allFonts.size());
            appendFontSamples(allFonts.subList(fontStart, fontEnd), svg, desiredHeight);

            if (listener != null) listener.onPageReady(svg, pc.getPageNumber());

            fontStart = fontEnd;

            i++;
        }
    }
}
