/*
 * Contract for objects that render as an array of SVG DOM elements.
 */
package app.svg;

import org.w3c.dom.Element;

public interface SvgNode {
	public Element[] toElements();
}
