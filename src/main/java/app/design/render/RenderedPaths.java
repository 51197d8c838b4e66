/*
 * Wraps a PathContainer for a page. addPath scales each path and its line width by a factor fixed
 * at construction from the product size and the page bounds. getPaths builds rescaled copies using
 * a factor computed from the same two rectangles in swapped order. removeAllPaths clears the
 * wrapped container and re-renders the page.
 */
package app.design.render;

import agi.product.PathWrapper;
import agi.product.RenderableProduct;
import agi.product.util.Path;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.design.EditCallbacks;
import app.design.PathContainer;
import app.render3.GeometryUtils;
import app.design.page.PageContext;

import java.util.ArrayList;
import java.util.List;

public class RenderedPaths implements PathContainer
{
	public final RenderableProduct product;
	public final RectF bounds;
	public final PathContainer wrapped;
	public final float scale;
	public final Matrix scaleMatrix;
	public final PageContext pageContext;
	public final EditCallbacks editCallbacks;

	public RenderedPaths(RenderableProduct product, EditCallbacks editCallbacks, PathContainer pathContainer, RectF bounds, PageContext pageContext)
	{
		this.product = product;
		this.wrapped = pathContainer;
		this.bounds = bounds;
		this.pageContext = pageContext;
		this.editCallbacks = editCallbacks;
		scaleMatrix = new Matrix();
		// Computed once, so a later change of product size does not reach addPath.
		scale = GeometryUtils.computeScale(product.getProductSize(), this.bounds);
		scaleMatrix.setScale(scale, scale);
	}

	@Override
	public void addPath(Path p, float lineWidth, Matrix transform)
	{
		p.transform(scaleMatrix, scale);
		// The line width is scaled by the same factor; for example, a scale of 0.5 turns a width
		// of 4 into 2.
		wrapped.addPath(p, lineWidth * scale, transform);
	}

	@Override
	public List<PathWrapper> getPaths()
	{
		Matrix matrix = new Matrix();
		// The arguments are in the reverse order of the constructor's, and this local variable
		// shadows the scale field.
		float scale = GeometryUtils.computeScale(bounds, product.getProductSize());
		matrix.setScale(scale, scale);
		ArrayList<PathWrapper> result = new ArrayList<PathWrapper>();
		
		for(PathWrapper path : wrapped.getPaths())
		{
			// New Path and PathWrapper objects go into a fresh list, so changing the result does
			// not replace the wrapped container's entries.
			Path newPath = new Path(path.path, path.getPathOperations());
			newPath.transform(matrix);
			result.add(new PathWrapper(newPath, path.color, path.width * scale));
		}
		
		return result;
	}

	@Override
	public int getUniqueIdentifier()
	{
		return wrapped.getUniqueIdentifier();
	}

	@Override
	public void removeAllPaths()
	{
		wrapped.removeAllPaths();
		pageContext.render(editCallbacks, bounds);
	}

}
