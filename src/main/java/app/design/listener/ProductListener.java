/*
 * Callbacks for changes to a product's text and to the product itself.
 */
package app.design.listener;

import agi.product.RenderableProduct;

public interface ProductListener
{
	public void onTextChanged(String string);
	
	public void onProductChanged(RenderableProduct product);
}
