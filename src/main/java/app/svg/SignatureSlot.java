/*
 * Holds the strokes of a signature and renders them as two root-level SVG elements. The first is a
 * white rect mask the size of the slot. The second is a group that applies the mask, the colour,
 * round caps and joins, and the slot's transform to every path. Paths are added one call at a
 * time, and each keeps a reference to the same transform matrix. An optional yellow highlight rect
 * is drawn under the paths.
 */
package app.svg;

import agi.product.util.Path;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignatureSlot implements SvgNode
{
    public RectF bounds = null;
    /**
     * Stroke colour; only its RGB bits reach the SVG, through toHexColor.
     */
    public int color = Color.WHITE;
    public Matrix transform = null;
    public final ArrayList<PathNode> paths = new ArrayList<>();
    public boolean highlighted = false;
    public final Document document;

    public SignatureSlot(Document document, RectF boundingRect, int color, Matrix matrix)
    {
        this(document, boundingRect, color, matrix, false);
    }

    public SignatureSlot(Document document, RectF boundingRect, int color, Matrix matrix, boolean highlightSource)
    {
        this.bounds = boundingRect;
        this.transform = matrix;
        this.color = color;
        this.highlighted = highlightSource;
        this.document = document;
    }

    @Override
    public Element[] toElements()
    {
        // The mask and the group come out as separate elements, so append adds them as siblings
        // under the root.
        return new Element[] { buildMask(), buildGroup() };
    }

    public void addPath(List<Path.PathOperation> operations, float strokeWidth)
    {
        // Each path node gets the slot's own matrix object, not a copy.
        paths.add(new PathNode(document, operations, strokeWidth, transform));
    }

    public final Element buildMask()
    {
        Element mask = document.createElementNS("http://www.w3.org/2000/svg", "mask");
        mask.setAttribute("id", "signature-slot-mask");

        Element rectNode = document.createElementNS("http://www.w3.org/2000/svg", "rect");
        mask.setAttribute("id", "signature-slot-mask");
        rectNode.setAttribute("width", Float.toString(bounds.width()));
        rectNode.setAttribute("height", Float.toString(bounds.height()));
        rectNode.setAttribute("style", "fill-opacity:1; fill: white;");

        mask.appendChild(rectNode);
        return mask;
    }

    public final Element buildGroup()
    {
        Element group = document.createElementNS("http://www.w3.org/2000/svg", "g");

        group.setAttribute("fill", "none");
        group.setAttribute("mask", "url(#signature-slot-mask)");
        group.setAttribute("stroke", SvgDocument.toHexColor(color));
        group.setAttribute("stroke-linecap", "round");
        // The group transform is serialized first, which resets the shared matrix. Each path's
        // transform written after it therefore comes out as identity, and the paths take only the
        // group's transform.
        group.setAttribute("transform", SvgDocument.matrixToString(transform));
        group.setAttribute("stroke-linejoin", "round");

        // The highlight goes in before the paths so it is painted beneath them.
        if (highlighted) group.appendChild(buildHighlight());

        for (PathNode pathNode : paths) group.appendChild(pathNode.toElements()[0]);

        return group;
    }

    public final Element buildHighlight()
    {
        Element highlightRect = document.createElementNS("http://www.w3.org/2000/svg", "rect");

        // Half-transparent yellow covering the slot's full width and height, at the group origin.
        highlightRect.setAttribute("fill", "yellow");
        highlightRect.setAttribute("stroke-width", "0.1");
        highlightRect.setAttribute("fill-opacity", "0.5");
        highlightRect.setAttribute("fill-opacity", "0.5");
        highlightRect.setAttribute("width", Float.toString(bounds.width()));
        highlightRect.setAttribute("height", Float.toString(bounds.height()));

        return highlightRect;
    }


}
