/*
 * A replaceable image held by Uri that can be set or removed. It can be read as a bitmap at a
 * requested size or at full size, as a drawable or as dimensions, and carries a transform matrix
 * and an integer identifier.
 */
package app.design;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract interface ImageSource
{
	public abstract Bitmap getImageBitmap(int size);
	
	public abstract Drawable getImageDrawable();
	
	public abstract Uri getImageUri();
	
	public abstract void setImage(Uri uri);
	
	public abstract void removeImage();
	
	public abstract int getUniqueIdentifier();
	
	public abstract Bitmap getImageBitmap();
	
	public abstract int[] getImageDimensions(int size);
	
	public abstract Matrix getImageTransform();

	public abstract void setImageTransform(Matrix matrix);
	
	/**
	 * Pairs an image Uri with its transform.
	 */
	public static abstract class ImageLocation
	{
		public abstract Uri getUri();
		
		public abstract Matrix getTransform();
	}
}
