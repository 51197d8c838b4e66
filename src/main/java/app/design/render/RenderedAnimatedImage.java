/*
 * Wraps an AnimatedImage together with the bounds it was rendered in; the URL, rotation and
 * duration all come straight from the wrapped image, so the wrapper adds no scaling of its own.
 */
package app.design.render;

import agi.product.RenderableProduct;

import android.graphics.RectF;

import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.page.PageContext;

public class RenderedAnimatedImage implements AnimatedImage
{
	public final AnimatedImage wrapped;
	public final RectF bounds;

	public RenderedAnimatedImage(RenderableProduct product, EditCallbacks editCallbacks, AnimatedImage animatedImage, RectF bounds, PageContext pageContext)
	{
		this.wrapped = animatedImage;
		this.bounds = bounds;
	}

	@Override
	public String getImageUrl()
	{
		return wrapped.getImageUrl();
	}

	@Override
	public float getRotation()
	{
		return wrapped.getRotation();
	}

	@Override
	public float getAnimationDuration()
	{
		return wrapped.getAnimationDuration();
	}

}
