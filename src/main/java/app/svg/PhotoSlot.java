/*
 * Builds a masked photo. A group moved to the slot's top-left corner holds a white mask rect the
 * size of the slot, plus a masked group that contains the image, so the photo shows only inside
 * the slot's bounds.
 */
package app.svg;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PhotoSlot implements SvgNode
{
    public final Document document;

    public int width = 0;
    public int height = 0;
    public String source = "";
    public RectF bounds = null;
    public Matrix transform = null;

    public PhotoSlot(Document document, int width, int height, String filename, RectF bounds, Matrix transform)
    {
        this.width = width;
        this.height = height;
        this.source = filename;
        this.bounds = bounds;
        this.transform = transform;
        this.document = document;
    }

    @Override
    public Element[] toElements()
    {
        // position the whole group, the mask and image inside stay at the origin
        Matrix translate = new Matrix();
        // Bounds (50, 80, 250, 380) give a translate of 50 80 and a 200 by 300 mask rect at the
        // group's origin.
        translate.setTranslate(bounds.left, bounds.top);

        Element groupElement = document.createElementNS("http://www.w3.org/2000/svg", "g");
        groupElement.setAttribute("transform", SvgDocument.matrixToString(translate));

        Element maskNode = document.createElementNS("http://www.w3.org/2000/svg", "mask");
        // Every photo slot uses this same mask id, and the url reference below points at it.
        maskNode.setAttribute("id", "photo-slot-mask");
        Element rectNode = document.createElementNS("http://www.w3.org/2000/svg", "rect");

        rectNode.setAttribute("style", "fill-opacity:1; fill: white;");
        rectNode.setAttribute("width", Float.toString(bounds.width()));
        rectNode.setAttribute("height", Float.toString(bounds.height()));
        maskNode.appendChild(rectNode);
        groupElement.appendChild(maskNode);

        Element imageGroup = document.createElementNS("http://www.w3.org/2000/svg", "g");
        imageGroup.setAttribute("mask", "url(#photo-slot-mask)");
        // The image takes the bitmap's size and its own transform inside the translated group, so
        // that transform works relative to the slot's top-left corner.
        ImageElement imageElement = new ImageElement(document, width, height, source, transform);
        imageGroup.appendChild(imageElement.toElements()[0]);

        groupElement.appendChild(imageGroup);

        return new Element[] {groupElement};
    }


}
