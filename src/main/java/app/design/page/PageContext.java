package app.design.page;

import android.graphics.RectF;

import app.design.EditCallbacks;

public interface PageContext
{
	/**
	 * this method is called if a page changes
	 * 
	 * @param editCallbacks callback  which allows to draw on a canvas
	 * @param bounds RectF the page bounds in product coordinates
	 */
	public void render(EditCallbacks editCallbacks, RectF bounds);
	
	/**
	 * check if the page has customizations by the user
	 * 
	 * @return true if the page has some customizations
	 */
	public boolean hasCustomizations();
	
	/**
	 * get the page number
	 */
	public abstract int getPageNumber();
	
	/**
	 * Size of the product. RenderedText uses it together with the page bounds to compute its
	 * scale.
	 */
	public abstract RectF getProductSize();
}
