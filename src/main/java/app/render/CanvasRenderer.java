/*
 * Implements the EditCallbacks drawing hooks by painting a card page into an in-memory ARGB bitmap
 * instead of onto the screen. setProductSize must come first: it creates the bitmap and canvas
 * that the other hooks draw into, and fills them with the default preview color. Strokes, photos
 * and text lines are then drawn into that canvas, while addImage only records image Uris by
 * disambiguator for getImageUris. getBitmap returns the result and drops the canvas, so any
 * further drawing needs another setProductSize call.
 */
package app.render;

import agi.app.R;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.product.text.LineInfo;
import agi.product.util.Path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.design.EditCallbacks;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.render3.ThumbnailLoader;
import app.fragment.FontLoader;
import app.fragment.ImageLoadTask;
import app.util.LayoutUtils;
import app.util.RectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanvasRenderer implements EditCallbacks {
    public final Context appContext;

    public Bitmap bitmap;
    public Canvas canvas;
    public final Paint paint;
    public FontLoader fontLoader;

    public PageBackgroundStyle backgroundStyle = PageBackgroundStyle.DEFAULT;
    /**
     * Created on the first addImage, so getImageUris returns null if no image was ever added.
     */
    public Map<String, Uri> imageUris = null;
    public RectF bounds;

    public CanvasRenderer(Context context) {
        appContext = context.getApplicationContext();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        fontLoader = new FontLoader(appContext.getApplicationContext().getAssets());
    }

    @Override
    public void reset() {
    }

    @Override
    public void addImage(Uri imageUri, RectF bounds, String disambiguator) {
        if (imageUris == null) {
            imageUris = new HashMap<String, Uri>();
        }
        // A repeated disambiguator replaces the Uri stored earlier.
        imageUris.put(disambiguator, imageUri);
    }

    @Override
    public void updateImageTransform(Uri imageSource, Matrix transform) {
        Bitmap source = ImageLoadTask.loadBitmap(appContext, imageSource.toString());

        // For a landscape image, keeps only the left or right half according to backgroundStyle;
        // for example, a 1000x600 image with RIGHT becomes the 500x600 strip starting at x=500.
        // Square or portrait images, and any other style, are used whole, and the chosen image is
        // stretched over the whole page bounds.
        int mid = source.getWidth() / 2;
        int y = source.getHeight();
        if (source.getWidth() > y) {
            switch (backgroundStyle) {
                case LEFT:
                    source = Bitmap.createBitmap(source, 0, 0, mid, y);
                    break;
                case RIGHT:
                    source = Bitmap.createBitmap(source, mid, 0, mid, y);
                    break;
            }
        }

        // TODO: what about the transform?
        canvas.drawBitmap(source, null, bounds, paint);
    }

    @Override
    public void renderPathContainer(PathContainer container, RectF clip) {
    }

    @Override
    public void renderPaths(PathContainer container, RectF clip, Path path, int color,
                            float strokeWidth, Matrix pathTransform,
                            List<Path.PathOperation> operations) {
        // Copies pathTransform so the caller's matrix is left unchanged, then shifts it to the
        // top-left of the rectangle RectUtils.aspectCropRect derives from the page bounds and
        // clip, placing path coordinates in page space.
        Matrix transform = new Matrix(pathTransform);
        RectF paintBounds = RectUtils.aspectCropRect(bounds, clip);
        transform.postTranslate(paintBounds.left, paintBounds.top);
        path.transform(transform);
        // save and restore keep this clip local to the one stroke, so later drawing is not clipped
        // by it.
        canvas.save();
        canvas.clipRect(clip);

        // A separate stroke paint leaves the shared paint's fill color and style untouched.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void renderImage(ImageSource imageSource, RectF clip) {
    }

    @Override
    public void renderText(TextElement textElement, RectF clip) {
    }

    @Override
    public void setProductSize(RectF size) {
        int defaultColor = appContext.getResources().getColor(R.color.preview_photo_default_background_color);
        ThumbnailLoader loader = new ThumbnailLoader(appContext);
        bounds = size;
        // The size is truncated to whole pixels; for example, 800.7 x 600.2 gives an 800 x 600
        // bitmap. Both sides must come out at least 1, because createBitmap rejects zero.
        bitmap = Bitmap.createBitmap((int) size.width(), (int) size.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // A color value of 0 skips the fill and leaves the new bitmap transparent.
            if(defaultColor != 0) {
                paint.setColor(defaultColor);
                canvas.drawRect(size, paint);
            }
        }
    }

    public Bitmap getBitmap() {
        // After this the canvas is null, so the draw hooks cannot run again until setProductSize
        // creates a new one.
        canvas = null;
        return bitmap;
    }

    @Override public void renderTextStyle(TextElement textElement, RectF clip, String name, String fontPostscriptName, int textColor, float fontSize, Matrix textTransform, LineInfo[] partialLines) {
        // Draws when the element has no prompt, or when it has text of its own. An element that
        // would only show its prompt draws nothing.
        if (TextUtils.isEmpty(textElement.getPrompt()) || !TextUtils.isEmpty(textElement.getText())) {
            for(int i=0; i<partialLines.length; i++) {
                LineInfo line = partialLines[i];
                if (isEmptyLine(line)) {
                    continue;
                }
                // Each line is laid out in its own single-line TextView, rendered to an off-screen
                // bitmap, then drawn into the page. The local name canvas shadows the field, so
                // the page canvas is reached through this.canvas.
                TextView canvas = new TextView(appContext);

                float paintOffset = line.top;
                canvas.setLines(1);

                String textAnchor = textElement.getAnchor();
                // paintBounds is the clip moved down by the line's top. For middle anchoring the
                // box runs from x 0 to clip.left + clip.right, which keeps the clip's centre; for
                // example, clip 100..300 becomes 0..400, still centred at 200.
                RectF paintBounds = new RectF(clip.left, clip.top + paintOffset, clip.right, clip.bottom + paintOffset);
                if ("middle".equalsIgnoreCase(textAnchor)) {
                    canvas.setGravity(Gravity.CENTER_HORIZONTAL);
                    paintBounds = new RectF(0, clip.top + paintOffset, clip.left + clip.right, clip.bottom + paintOffset);
                } else if ("end".equalsIgnoreCase(textAnchor)) {
                    canvas.setGravity(Gravity.RIGHT);
                } else {
                    canvas.setGravity(Gravity.LEFT);
                }
                canvas.setText(partialLines[i].text);
                canvas.setTextColor(textColor);
                canvas.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                canvas.setTypeface(fontLoader.getTypeface(fontPostscriptName));

                // The width and height in these params become the size of the off-screen bitmap in
                // renderView.
                RelativeLayout.LayoutParams paramsLayout = LayoutUtils.layoutParamsFor(paintBounds);
                paramsLayout.topMargin = (int) paintOffset;
                canvas.setLayoutParams(paramsLayout);

                Bitmap viewBitmap = renderView(canvas, paintOffset);
                this.canvas.drawBitmap(viewBitmap, null, paintBounds, paint);
            }
        }
    }

  /**
   * Creates a bitmap sized from the view's layout params, which must already be set and positive.
   * The view is laid out with its top at offset and its bottom at the params height, so its
   * laid-out height is that height minus offset.
   */
  public static Bitmap renderView(View view, float offset)
  {
    Bitmap viewBitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
    Canvas viewCanvas = new Canvas(viewBitmap);
    view.layout(0, (int) offset, view.getLayoutParams().width, view.getLayoutParams().height);
    view.draw(viewCanvas);

    return viewBitmap;
  }

    @Override
    public void renderImageDrawable(ImageSource imageSource, RectF bounds, Drawable imageDrawable, Matrix imageTransform) {
        // The photo is clipped to its slot while it is drawn.
        canvas.save();
        canvas.clipRect(bounds);
        // postTranslate changes the caller's imageTransform in place, moving it to the slot's
        // top-left in page space.
        imageTransform.postTranslate(bounds.left, bounds.top);

        canvas.drawBitmap(imageSource.getImageBitmap(512), imageTransform, paint);
        canvas.restore();
    }

    public Map<String, Uri> getImageUris() {
        return imageUris;
    }

    public final boolean isEmptyLine(LineInfo line) {
        // A line of zero width has nothing visible to draw.
        return line.width == 0;
    }

    /**
     * Only updateImageTransform reads this style, to choose which half of a wide image to use.
     */
    public void setBackgroundStyle(PageBackgroundStyle backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }
}
