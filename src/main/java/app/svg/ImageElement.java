/*
 * Holds an SVG image's size, link, optional id and transform, and emits a single svg:image
 * element. The transform comes from SvgDocument.matrixToString, and the link is set in the xlink
 * namespace.
 */
package app.svg;

import android.graphics.Matrix;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageElement implements SvgNode {
	public float width = 0.0f;
	public float height = 0.0f;
	/**
	 * Starts as a new identity Matrix, so an image built with the four-argument constructor has no
	 * transform.
	 */
	public Matrix matrix = new Matrix();
	public String href = "";
	public String id = "";
	public final Document document;

	public ImageElement(Document document, float width, float height, String href, Matrix matrix) {
		this(document, width, height, href);
		this.matrix = matrix;
	}

	public ImageElement(Document document, float width, float height, String href) {
		this.width = width;
		this.height = height;
		this.href = href;
		this.document = document;
	}

	@Override
	public Element[] toElements() {
		Element e = document.createElementNS("http://www.w3.org/2000/svg", "image");

		// The id attribute is written only when id is non-null and non-empty; no constructor takes
		// an id, so callers set the public field after construction.
		if (this.id != null && !"".equals(this.id)) {

			e.setAttribute("id", this.id);
		}

		e.setAttribute("width", String.valueOf(this.width));
		e.setAttribute("height", String.valueOf(this.height));
		e.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", this.href);
		e.setAttribute("transform", SvgDocument.matrixToString(matrix));

		return new Element[] { e };
	}

}
