/*
 * Serializes one stroked path as an SVG path element: the operations are joined into the d
 * attribute, with the node's own stroke width and transform.
 */
package app.svg;

import agi.product.util.Path;

import android.graphics.Matrix;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PathNode implements SvgNode
{
    public final List<Path.PathOperation> operations;
    public final Matrix transform;
    public final float strokeWidth;

    public final Document document;

    public PathNode(Document document, List<Path.PathOperation> operations, float strokeWidth, Matrix matrix)
    {
        this.strokeWidth = strokeWidth;
        this.transform = matrix;
        this.operations = operations;
        this.document = document;
    }

    @Override
    public Element[] toElements()
    {
        Element path = document.createElementNS("http://www.w3.org/2000/svg", "path");
        path.setAttribute("stroke-width", String.valueOf(strokeWidth));
        // matrixToString also resets the matrix, so a matrix shared with other nodes reads as
        // identity after its first use.
        path.setAttribute("transform", SvgDocument.matrixToString(transform));

        StringBuilder builder = new StringBuilder();
        for (Path.PathOperation operation : operations)
        {
            // Each operation's toString is one d segment, kept apart from the next by a trailing
            // space.
            builder.append(operation.toString()).append(" ");
        }
        path.setAttribute("d", builder.toString());

        return new Element[] {path};
    }
}
