package app.design;

import agi.product.PathWrapper;
import agi.product.util.Path;

import android.graphics.Matrix;

import java.util.List;

/**
 * provides access to the loaded paths in a product
 */
public interface PathContainer
{
	/**
	 * Adds a path to the product
	 * 
	 * @param p path to add
	 * @param lineWidth the line width of the path
	 * @param transform transform of the path
	 */
	public abstract void addPath(Path p, float lineWidth, Matrix transform);
	
	/**
	 * Wrappers return the wrapped container's value, so the identifier stays the same through
	 * wrapping.
	 */
	public abstract int getUniqueIdentifier();
	
	public abstract void removeAllPaths();
	
	public abstract List<PathWrapper> getPaths();
}
