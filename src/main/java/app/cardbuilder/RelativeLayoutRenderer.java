/*
 * Implements EditCallbacks by turning each callback into child views of one RelativeLayout:
 * labelled placeholder TextViews for text, image and signature slots, styled TextViews laid out
 * whole or line by line, a matrix-placed ImageView, and a SignatureView that gathers transformed
 * paths. setProductSize clears and resizes the container, so it belongs before the render calls,
 * and renderPaths reads the bounds it stores. renderImageDrawable keeps the last image's box,
 * drawable size and matrix for the getters, steered by fitToBounds and rotation set beforehand.
 * Bitmaps for updateImageTransform arrive later through LoadImageTask and the shared
 * ThumbnailLoader.
 */
package app.cardbuilder;

import agi.app.cardbuilder.signature.SignatureView;
import agi.product.PathWrapper;
import agi.product.text.LineInfo;
import agi.product.util.Path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.design.EditCallbacks;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.layout.RectLayoutUtil;
import app.render3.ThumbnailLoader;
import app.util.RectUtils;
import app.util2.Logger;

import com.callelin.R;
import com.callelin.helpers.FontBuilder;

import java.util.ArrayList;
import java.util.List;

public class RelativeLayoutRenderer implements EditCallbacks {
    public final Context context;
    public final LayoutInflater inflater;
    public final RenderCompleteListener listener;
    public final ThumbnailLoader imageLoader;

    /**
     * Reused across renderPaths calls while it is still a child of the container; rebuilt once it
     * has been removed.
     */
    public SignatureView signatureView;
    /**
     * Shared with signatureView: each renderPaths call appends one PathWrapper and passes the
     * whole list back, so earlier strokes stay in it.
     */
    public ArrayList<PathWrapper> paths;
    /**
     * Set false after the first SignatureView is built and never set true again here, so later
     * rebuilds rely on the getParent check.
     */
    public boolean needsSignatureView = true;

    /**
     * Product size from setProductSize; renderPaths uses it to lay out the SignatureView.
     */
    public RectF bounds;
    /**
     * True selects the centre-and-scale placement in renderImageDrawable; false only offsets the
     * caller's matrix by the box's top-left corner.
     */
    public boolean fitToBounds = true;
    /**
     * Degrees, applied around the bounding box centre, and only in fit mode.
     */
    public float rotation;
    /**
     * Starts as an empty rect and is replaced with (0, 0, minimum width, minimum height) for each
     * non-null image drawable.
     */
    public RectF drawableSize;
    public RectF imageBounds;
    /**
     * A copy, so later changes to the Matrix the caller passed in do not alter what getMatrix
     * returns.
     */
    public Matrix matrixCopy;

    public final RelativeLayout container;



    /**
     * Without a listener, reset does nothing.
     */
    public RelativeLayoutRenderer(Context context, RelativeLayout container) {
        this(context, container, null);
    }

    public RelativeLayoutRenderer(Context context, RelativeLayout container, RenderCompleteListener listener){
        this.context = context;
        this.imageLoader = new ThumbnailLoader(context);
        inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = container;
        // Children are clipped to the container, so content placed past the product bounds is not
        // drawn.
        this.container.setClipToPadding(true);
        this.container.setClipChildren(true);

        this.listener = listener;
        drawableSize = new RectF();



    }

    /**
     * Static accessor used by LoadImageTask to reach the shared loader.
     */
    public static ThumbnailLoader getImageLoader(RelativeLayoutRenderer v) {
        return v.imageLoader;
    }

    @Override
    public void setProductSize(RectF bounds){
        this.bounds = bounds;
        container.removeAllViews();
        container.getLayoutParams().height = (int) bounds.height();
        container.getLayoutParams().width = (int) bounds.width();
        container.invalidate();
    }

    @Override
    public void renderText(TextElement textElement, RectF boundingBox){
        // Placeholder only: it shows a fixed string resource and carries the TextElement as its
        // tag.
        TextView textView = (TextView)inflater.inflate(R.layout.text_view, null);
        textView.setText(R.string.text);
        textView.setTag(textElement);
        textView.setId(R.id.editable_text_view);
        textView.setLayoutParams(RectLayoutUtil.createLayoutParams(boundingBox));
        container.addView(textView);
    }

    @Override
    public void renderTextStyle(TextElement textElement, RectF boundingBox, String textStyle, String typeface, int textColor, float textSize, Matrix matrix, LineInfo[] lineInfo){
        // With no line data, a single TextView covers the box. Otherwise a wrapper as tall as the
        // box, offset by its left and top and stretching to the container's right edge, holds one
        // single-line TextView per line. Each line shows that line's own text, not textStyle.
        if (lineInfo == null) {
            addTextView(textElement, boundingBox, textStyle, typeface, textColor, textSize, matrix, lineInfo);
        }
        else {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setId(R.id.editable_text_view);
            relativeLayout.setClipChildren(true);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) boundingBox.height());
            relativeLayoutParams.setMargins((int) boundingBox.left, (int) boundingBox.top, 0, 0);
            container.addView(relativeLayout, relativeLayoutParams);

            for (int i = 0; i < lineInfo.length; i++ ) {
                TextView textView = createTextView(textElement, boundingBox, lineInfo[i].text, typeface, textColor, textSize, matrix, lineInfo);
                textView.setLines(1);
                textView.setBackgroundColor(context.getResources().getColor(R.color.transparent_purple));
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Line tops are relative to the wrapper; with a box top of 40 and line tops 0 and
                // 24, the lines sit at y 40 and 64 in the container.
                textViewParams.setMargins(0, (int) lineInfo[i].top, 0, 0);

                textView.setLayoutParams(textViewParams);
                relativeLayout.addView(textView);
            }
        }
    }

    @Override
    public void renderImage(ImageSource imageSource, RectF boundingBox){
        // Placeholder labelled with a string resource. It shares the image_view id with real
        // ImageViews, which releaseResources has to tell apart.
        TextView textView = (TextView)inflater.inflate(R.layout.text_view, null);
        textView.setText(R.string.image_label);
        textView.setTag(imageSource);
        textView.setId(R.id.image_view);
        textView.setLayoutParams(RectLayoutUtil.createLayoutParams(boundingBox));
        container.addView(textView);
    }

    @Override
    public void renderPathContainer(PathContainer pathContainer, RectF boundingBox){
        // Placeholder labelled with a string resource, tagged with the PathContainer and using the
        // same id as the SignatureView.
        TextView textView = (TextView)inflater.inflate(R.layout.text_view, null);
        textView.setText(R.string.signature);
        textView.setTag(pathContainer);
        textView.setId(R.id.signature_view);
        textView.setLayoutParams(RectLayoutUtil.createLayoutParams(boundingBox));
        container.addView(textView);
    }

    /**
     * Only the first call after the views are cleared builds the SignatureView, sized from bounds,
     * so setProductSize must come first. Later calls append to the same paths list.
     */
    @Override
    public void renderPaths(PathContainer pathContainer, RectF boundingBox, Path path, int color, float width, Matrix matrix, List<Path.PathOperation> pathOperations){
        if(needsSignatureView || signatureView.getParent() != container){
            signatureView = new SignatureView(context);
            paths = new ArrayList<>();
            signatureView.setTag(pathContainer);
            signatureView.setId(R.id.signature_view);
            // Layout rect comes from RectUtils.aspectCropRect of the product bounds and this box;
            // the width is then overridden to WRAP_CONTENT.
            RelativeLayout.LayoutParams layoutParams = RectLayoutUtil.createLayoutParams(RectUtils.aspectCropRect(bounds, boundingBox));
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            signatureView.setLayoutParams(layoutParams);
            container.addView(signatureView);
            needsSignatureView = false;
        }

        // The path is transformed before it is wrapped, so the list stores transformed paths.
        path.transform(matrix);
        paths.add(new PathWrapper(path, color, width));
        signatureView.setPaths(paths);

    }


    @Override
    public void addImage(Uri uri, RectF bounds, String shortLocalPath) {


    }

    @Override
    public void renderImageDrawable(ImageSource imageSource, RectF boundingBox, Drawable drawable, Matrix matrix) {
        RectF scaledDrawable = new RectF();
        imageBounds = boundingBox;
        if (fitToBounds) {
            matrix.setTranslate(boundingBox.centerX() - drawable.getMinimumWidth() / 2, boundingBox.centerY() - drawable.getMinimumHeight() / 2);

            matrix.mapRect(scaledDrawable);

            // Scale stays 1 when the drawable fits both sides, matches a side exactly, or is
            // square and larger. For a 200x100 box and a 300x50 drawable, the first branch gives
            // 100/50 = 2. For a 400x300 drawable, the third branch (wider than tall) gives
            // 100/300, about 0.33.
            float aspectRatio = 1;

                if (drawable.getMinimumHeight() < boundingBox.height() && drawable.getMinimumWidth() > boundingBox.width()) {
                    aspectRatio = boundingBox.height()/drawable.getMinimumHeight();
                }
                else if (drawable.getMinimumHeight() > boundingBox.height() && drawable.getMinimumWidth() < boundingBox.width()) {
                    aspectRatio = boundingBox.width()/drawable.getMinimumWidth();
                }
                else if (drawable.getMinimumHeight() > boundingBox.height() && drawable.getMinimumWidth() > boundingBox.width()) {
                    if (drawable.getMinimumHeight() > drawable.getMinimumWidth()) {
                        aspectRatio = boundingBox.width()/drawable.getMinimumWidth();
                    }
                    else if (drawable.getMinimumHeight() < drawable.getMinimumWidth()) {
                        aspectRatio = boundingBox.height()/drawable.getMinimumHeight();
                    }
                }

            matrix.setScale(aspectRatio, aspectRatio, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2);
            matrix.postTranslate(scaledDrawable.centerX(), scaledDrawable.centerY());
            matrix.postRotate(rotation, boundingBox.centerX(), boundingBox.centerY());
        } else {
            matrix.postTranslate(boundingBox.left, boundingBox.top);
        }

        // A null drawable can only get here when fitToBounds is false, and then drawableSize keeps
        // its earlier value.
        if (drawable != null) {
             drawableSize  = new RectF(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

        matrixCopy = new Matrix(matrix);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        imageView.setImageMatrix(matrix);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setTag(imageSource);
        imageView.setId(R.id.image_view);
        container.addView(imageView);

        // Must follow addView, because a new ImageView has no layout params until the container
        // assigns them. Sizing it to the whole container matches the container-space coordinates
        // the matrix uses.
        imageView.getLayoutParams().height =  container.getLayoutParams().height;
        imageView.getLayoutParams().width =  container.getLayoutParams().width;

    }

    @Override
    public void updateImageTransform(Uri shortUrl, Matrix matrix){
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageMatrix(matrix);
        new LoadImageTask(view, container).execute(shortUrl.toString());
        container.addView(view);

    }


    @Override
    public void reset(){
        if(listener != null){
            listener.onComplete();
        }
    }

    public void addTextView(TextElement textElement, RectF boundingBox, String textStyle, String typeface, int textColor, float textSize, Matrix matrix, LineInfo[] lineInfo){
        TextView textView = createTextView(textElement, boundingBox, textStyle, typeface, textColor, textSize, matrix, lineInfo);
        textView.setTag(textElement);
        textView.setId(R.id.editable_text_view);
        textView.setLayoutParams(RectLayoutUtil.createLayoutParams(boundingBox));
        container.addView(textView);
    }


    /**
     * Text size is in raw pixels, so it is not scaled by screen density. The typeface is loaded
     * from assets by name through FontBuilder.
     */
    public TextView createTextView (TextElement textElement, RectF boundingBox, String textStyle, String typeface, int textColor, float textSize, Matrix matrix, LineInfo[] lineInfo) {
        TextView textView = new TextView(context);
        textView.setText(textStyle);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Typeface tf = FontBuilder.loadTypeface(context.getAssets(),typeface);
        textView.setTypeface(tf);
        textView.setTag(textElement);
        textView.setId(R.id.editable_text_view);

        return textView;
    }


    /**
     * findViewById returns only the first match for the id, which may be a placeholder TextView;
     * the instanceof checks skip that case. At most one bitmap is recycled before all views are
     * removed. A NullPointerException along the way is logged instead of thrown.
     */
    public void releaseResources() {
        System.gc();
        try {
            View v = container.findViewById(R.id.image_view);

            if (v != null && v instanceof ImageView) {
                Drawable d = ((ImageView) v).getDrawable();

                if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable)d).getBitmap().recycle();
                }
            }

            container.removeAllViews();
        } catch (NullPointerException e) {
            Logger.printError("RelativeLayoutRenderer", "Could not free resource: " + e.getMessage());
        }
    }

    public RectF getDrawableSize() {
        return drawableSize;
    }


    public Matrix getMatrix() {
        return matrixCopy;
    }
    public RectF getImageBounds() {
        return imageBounds;
    }

    public void setFitToBounds(boolean fitToBounds) {
        this.fitToBounds = fitToBounds;
    }

    /**
     * Stored as a float and used by the next fit-mode renderImageDrawable call.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Loads the bitmap for params[0] off the main thread, then on the main thread sets it and
     * copies the anchor view's layout width and height onto the image view.
     */
    public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        public final ImageView imageView;
        public final View anchorView;

        public LoadImageTask(ImageView imageView, View anchorView) {
            this.imageView = imageView;
            this.anchorView = anchorView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            return getImageLoader(RelativeLayoutRenderer.this).loadBitmap(params[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            imageView.getLayoutParams().height =  anchorView.getLayoutParams().height;
            imageView.getLayoutParams().width =  anchorView.getLayoutParams().width;
        }
    }

    /**
     * Called from reset.
     */
    public interface RenderCompleteListener{
        public void onComplete();
    }


}
