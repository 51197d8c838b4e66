/*
 * Rasterizes a page into an offscreen ARGB bitmap by implementing the edit callbacks.
 * setProductSize must run first: it creates the bitmap and canvas and fills them with the default
 * background color. The path, text and image callbacks then draw into that canvas, and finishPage
 * drops the canvas and returns the bitmap. Each text line is drawn by laying out a one-line
 * TextView, rendering it to its own bitmap and stretching that bitmap into the line's rectangle.
 * The background style decides whether wide images are halved and whether paths are clipped.
 */
package app.render3;

import agi.product.R;
import agi.product.text.LineInfo;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.product.util.Path;

import app.design.EditCallbacks;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.fragment.FontLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageRenderer implements EditCallbacks {
    /**
     * Shared paint for bitmaps and the background fill. setProductSize changes its color.
     */
    public final Paint paint;
    public final Context context;
    /**
     * Page rectangle set by setProductSize. PageFitter reads its width, and updateImageTransform
     * draws into it.
     */
    public RectF bounds;
    public Bitmap bitmap;
    public Canvas canvas;

    public PageBackgroundStyle backgroundStyle = PageBackgroundStyle.DEFAULT;

    public PageRenderer(Context context) {
        this.context = context.getApplicationContext();
        // Flag value 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG. The setters below set both
        // again and add dithering.
        paint = new Paint(3);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * The bitmap size comes from the view's layout params. They must therefore be positive pixel
     * sizes, because createBitmap rejects MATCH_PARENT or WRAP_CONTENT, which are negative.
     */
    public static Bitmap renderView(View rtLayout, float offset) {
        Bitmap textureBmp = Bitmap.createBitmap(rtLayout.getLayoutParams().width, rtLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas textureCanvas = new Canvas(textureBmp);

        // The view's top is placed at the offset and its bottom at the params height, so a
        // positive offset shortens the laid-out height.
        rtLayout.layout(0, (int) offset, rtLayout.getLayoutParams().width, rtLayout.getLayoutParams().height);

        rtLayout.draw(textureCanvas);

        return textureBmp;
    }

    @Override
    public void reset() {
    }

    /**
     * Maps an image id to its source URI. addImage creates it on the first call, and a repeated id
     * replaces the earlier URI.
     */
    public Map<String, Uri> uriMap = null;

    @Override
    public void renderPathContainer(PathContainer pathContainer, RectF bounds) {

    }

    @Override
    public void renderText(TextElement textElement, RectF bounds) {

    }

    @Override
    public void addImage(Uri path, RectF rotatedSize, String imageId) {
        if (uriMap == null) {
            uriMap = new HashMap<String, Uri>();
        }

        uriMap.put(imageId, path);
    }

    @Override
    public void updateImageTransform(Uri imageUrl, Matrix mat) {
        Bitmap bmp = BitmapDecodeTask.decodeBitmap(context, imageUrl.toString());
        int maxSize = bmp.getWidth() / 2;
        int to = bmp.getHeight();
        // Only landscape images are split. LEFT keeps the left half and RIGHT the right half, so a
        // 1000x600 image becomes a 500x600 crop starting at x 0 or x 500. Other styles keep the
        // whole image.
        if (bmp.getWidth() > to) {
            switch (backgroundStyle) {
                case LEFT:
                    bmp = Bitmap.createBitmap(bmp, 0, 0, maxSize, to);
                    break;
                case RIGHT:
                    bmp = Bitmap.createBitmap(bmp, maxSize, 0, maxSize, to);
                    break;
            }
        }

        // The image is stretched into the whole page rectangle, whatever its own aspect ratio.
        canvas.drawBitmap(bmp, null, bounds, paint);
    }

    @Override
    public void renderImage(ImageSource imageElement, RectF pathContainerBounds) {
    }


    @Override
    public void renderPaths(PathContainer pathContainer, RectF bounds, Path destinationPath, int
            color, float strokeWidth, Matrix matrix, List<Path.PathOperation> pathOperations) {
        // Copying the matrix leaves the caller's matrix unchanged. The fitted box's top-left
        // corner is then appended as a translation.
        Matrix mat = new Matrix(matrix);

        RectF fitPageRect = PageFitter.fitToPage(this.bounds, bounds);
        mat.postTranslate(fitPageRect.left, fitPageRect.top);

        // transform changes destinationPath in place, so passing the same path again would shift
        // it a second time.
        destinationPath.transform(mat);

        canvas.save();
        // Non-default backgrounds clip strokes to the element bounds. The save/restore pair keeps
        // that clip from affecting later drawing.
        if (backgroundStyle != PageBackgroundStyle.DEFAULT) {
            canvas.clipRect(bounds);
        }

        // A separate stroke paint leaves the shared paint's color and style untouched.
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(color);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setStrokeWidth(strokeWidth);


        canvas.drawPath(destinationPath, paint2);
        canvas.restore();
    }


    @Override
    public void setProductSize(RectF bounds) {
        int pathFillColor = context.getResources().getColor(R.color.preview_photo_default_background_color);
        ThumbnailLoader pageLoader = new ThumbnailLoader(context);
        this.bounds = bounds;
        // The bitmap size is the page rectangle truncated to ints. Each call replaces any earlier
        // bitmap and canvas.
        bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);

        canvas = new Canvas();
        canvas.setBitmap(bitmap);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // A color of 0, which is fully transparent, skips the fill and leaves the page
            // transparent.
            if (pathFillColor != 0) {
                paint.setColor(pathFillColor);
                canvas.drawRect(bounds, paint);
            }
        }
    }

    @Override
    public void renderTextStyle(TextElement electable, RectF deviceBounds, String fontColor, String fontFamily, int fontColor1, float gFontSize, Matrix mat, LineInfo[] linesInfo) {
        // An element with a prompt but no text is placeholder-only and is skipped.
        if (!TextUtils.isEmpty(electable.getPrompt()) && TextUtils.isEmpty(electable.getText())) {
            // empty elements shall not be rendered
            return;
        }

        for (int index = 0; index < linesInfo.length; index++) {
            if (isBlankLine(linesInfo[index])) {
                continue;
            }
            final TextView rtLayout = new TextView(context);
            // The line's top value both shifts the target rectangle down and serves as the view's
            // top layout offset.
            float gLineSpacing = linesInfo[index].top;
            rtLayout.setLines(1);


            String anchorType = electable.getAnchor();

            RectF bounds = new RectF(deviceBounds.left, deviceBounds.top + gLineSpacing, deviceBounds.right, deviceBounds.bottom + gLineSpacing);

            if ("middle".equalsIgnoreCase(anchorType)) {
                rtLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                // The rectangle is widened to run from 0 to left+right, so its centre stays put.
                // For example, left 100 and right 300 become 0 to 400, still centred on 200.
                bounds = new RectF(0, deviceBounds.top + gLineSpacing, deviceBounds.left + deviceBounds.right, deviceBounds.bottom + gLineSpacing);
            } else if ("end".equalsIgnoreCase(anchorType)) {
                rtLayout.setGravity(Gravity.RIGHT);
            } else {
                rtLayout.setGravity(Gravity.LEFT);
            }
            rtLayout.setText(linesInfo[index].text);
            rtLayout.setTextColor(fontColor1);
            rtLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, gFontSize);

            Typeface fontType = new FontLoader(context.getApplicationContext().getAssets()).getTypeface(fontFamily);

            rtLayout.setTypeface(fontType);
            ViewGroup.LayoutParams params = LayoutParamsFactory.createLayoutParams(bounds);
            ((RelativeLayout.LayoutParams) params).topMargin = (int) gLineSpacing;
            rtLayout.setLayoutParams(params);
            final Bitmap bmp = renderView(rtLayout, gLineSpacing);
            // The line bitmap is scaled into bounds, whose width and height match the view's
            // params apart from int truncation.
            canvas.drawBitmap(bmp, null, bounds, this.paint);
        }
    }

    public final boolean isBlankLine(LineInfo line) {
        // A line counts as blank only when its measured width is exactly 0.
        return line.width == 0;
    }

    @Override
    public void renderImageDrawable(ImageSource electable, RectF deviceBounds, Drawable
            drawable, Matrix mat) {
        // The photo is clipped to its slot while it is drawn.
        canvas.save();
        canvas.clipRect(deviceBounds);

        // This changes the caller's matrix, appending the slot's offset so the image is positioned
        // from the slot's top-left corner.
        mat.postTranslate(deviceBounds.left, deviceBounds.top);
        final Bitmap bmp = electable.getImageBitmap(512);
        canvas.drawBitmap(bmp, mat, paint);

        canvas.restore();
    }

    public Bitmap finishPage() {
        // Once the canvas is cleared, drawing callbacks need a new setProductSize call. The bitmap
        // stays referenced and is returned.
        canvas = null;
        return bitmap;
    }

    public void setBackgroundStyle(PageBackgroundStyle style) {
        backgroundStyle = style;
    }
}
