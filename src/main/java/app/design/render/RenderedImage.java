/*
 * Decorates an ImageSource placed on a rendered page. Reads are delegated to the wrapped image.
 * Setting or removing the image re-renders the page through PageContext.render with the stored
 * callbacks and bounds. Transforms are multiplied by a factor that GeometryUtils.computeScale
 * derives from the product size and the page bounds before they are stored.
 */
package app.design.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.design.EditCallbacks;
import app.design.ImageSource;
import app.render3.GeometryUtils;
import app.design.page.PageContext;

public class RenderedImage implements ImageSource
{
	public ImageSource image;
	public PageContext pageContext;
	public RectF bounds;
	public EditCallbacks editCallbacks;
	public RectF productSize;

	public RenderedImage(EditCallbacks editCallbacks,  ImageSource image, PageContext pageContext, RectF bounds, RectF productSize)
	{
		this.bounds = bounds;
		this.pageContext = pageContext;
		this.editCallbacks = editCallbacks;
		this.image = image;
		this.productSize = productSize;
	}
	
	@Override
	public Bitmap getImageBitmap(int size)
	{
		return image.getImageBitmap(size);
	}

	@Override
	public Drawable getImageDrawable()
	{
		return image.getImageDrawable();
	}

	@Override
	public Uri getImageUri()
	{
		return image.getImageUri();
	}

	@Override
	public void setImage(Uri uri)
	{
		image.setImage(uri);
		// Re-renders the whole page so the new image shows at once; removeImage does the same.
		pageContext.render(editCallbacks, bounds);
	}

	@Override
	public void removeImage()
	{
		image.removeImage();
		pageContext.render(editCallbacks, bounds);
	}

	@Override
	public int getUniqueIdentifier()
	{
		return image.getUniqueIdentifier();
	}

	@Override
	public Bitmap getImageBitmap()
	{
		return image.getImageBitmap();
	}

	@Override
	public int[] getImageDimensions(int size)
	{
		return image.getImageDimensions(size);
	}

	@Override
	public Matrix getImageTransform()
	{
		return image.getImageTransform();
	}

	@Override
	public void setImageTransform(Matrix matrix)
	{
		// The factor is recomputed on each call from the current productSize and bounds fields. It
		// is applied to a copy, so the caller's matrix is left unchanged, and no re-render
		// follows.
		float scale = GeometryUtils.computeScale(productSize, bounds);
		Matrix scaled = new Matrix(matrix);
		GeometryUtils.scaleMatrix(scaled, scale);
		image.setImageTransform(scaled);
	}

}
