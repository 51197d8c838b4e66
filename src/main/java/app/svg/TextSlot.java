/*
 * Renders a text area as a mask plus a group. The mask rect spans from the origin to the area's
 * right edge and is as tall as the area. The group is moved to the area's top-left and takes its
 * font family, size and fill color from the text element. It holds each TextNode added through
 * addTextLine, in the order added. When FontLoader finds a font resource, its name replaces the
 * element's font name.
 */
package app.svg;

import android.graphics.RectF;

import app.design.TextElement;
import app.fragment.FontLoader;
import app.font.FontResource;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextSlot implements SvgNode {
	/**
	 * Shared by all instances and atomic, so ids run 1, 2, 3 across calls and threads, and several
	 * slots in one document never share a mask id.
	 */
	private static final AtomicInteger nextMaskId = new AtomicInteger();
	public ArrayList<TextNode> textLines = new ArrayList<TextNode>();
	public TextElement font;
	public RectF area;
	public Document document;

	public TextSlot(Document document, TextElement font, RectF area) {
		this.font = font;
		this.area = area;
		this.document = document;
	}

	@Override
	public Element[] toElements() {
		Element clipRectEl = document.createElementNS("http://www.w3.org/2000/svg", "mask");
		// Unique id per call; the group below refers to it through url(#...).
		String maskId = "text-slot-mask-" + nextMaskId.incrementAndGet();
		clipRectEl.setAttribute("id", maskId);
		Element clipRect = document.createElementNS("http://www.w3.org/2000/svg", "rect");
		// Width is the area's right coordinate and height is its height, so area (20, 10, 220, 60)
		// gives a 220 by 50 rect.
		clipRect.setAttribute("width", Float.toString(this.area.right));
		clipRect.setAttribute("height", Float.toString(this.area.height()));
		clipRect.setAttribute("style", "fill-opacity:1; fill: white;");
		clipRectEl.appendChild(clipRect);

		String fontName = font.getFont();
		FontLoader loader = new FontLoader(null);
		FontResource fontResource = loader.getFontFamily(fontName);
		if (fontResource != null) {
			fontName = fontResource.getName();
		}
		Element textRootEl = document.createElementNS("http://www.w3.org/2000/svg", "g");
		textRootEl.setAttribute("font-family", fontName);
		textRootEl.setAttribute("font-size", String.valueOf(font.getSize()));
		textRootEl.setAttribute("fill", SvgDocument.toHexColor(font.getColor()));
		textRootEl.setAttribute("mask", "url(#" + maskId + ")");
		textRootEl.setAttribute("transform", String.format(Locale.US, "matrix(1 0 0 1 %f %f)", area.left, area.top));
		for (int i = 0; i < textLines.size(); i++) {
			SvgDocument.appendAll(textRootEl, textLines.get(i));
		}
		return new Element[] { clipRectEl, textRootEl };
	}

	public void addTextLine(TextNode text) {
		this.textLines.add(text);
	}
}
