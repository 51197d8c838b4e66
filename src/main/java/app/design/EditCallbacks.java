/*
 * Receiver of drawing calls for a product page, handed to PageContext.render together with the
 * page bounds. Its render methods come in pairs for each element kind: one call takes the path
 * container, text element or image itself, and the other also takes resolved drawing data plus a
 * transform. That data is a path with its operations, a text with its font, color and size, or an
 * image drawable. Further calls add images or change their transform by Uri, reset state and set
 * the product size.
 */
package app.design;

import agi.product.text.LineInfo;
import agi.product.util.Path;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

public abstract interface EditCallbacks
{
	public abstract void renderPaths(PathContainer pathContainer, RectF bounds, Path path, int drawOrder, float lineWidth, Matrix transform, List<Path.PathOperation> pathOperations);
	
	public abstract void renderText(TextElement text, RectF bounds);
	
	public abstract void renderTextStyle(TextElement textElement, RectF bounds, String text, String font, int color, float size, Matrix transform, LineInfo[] lineInfo);
	
	public abstract void renderPathContainer(PathContainer pathContainer, RectF bounds);
	
	public abstract void renderImage(ImageSource image, RectF bounds);
	
	public abstract void renderImageDrawable(ImageSource image, RectF bounds, Drawable drawable, Matrix transform);
	
	public abstract void addImage(Uri uri, RectF bounds, String type);
	
	public abstract void updateImageTransform(Uri uri, Matrix transform);
	
	public abstract void reset();
	
	public abstract void setProductSize(RectF bounds);
}
