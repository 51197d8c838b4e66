/*
 * Builds a tappable preview of a card page from Android views inside one RelativeLayout,
 * implementing the EditCallbacks that the product drawing code calls for each element.
 * setProductSize sizes and empties the container; each render call then adds a child placed by its
 * rectangle's left and top margins. These children are image drawables in clipping holders, tap
 * prompts for photos, messages and signatures, one SignatureView that accumulates strokes, and
 * text laid out line by line. The background style decides whether prompts show the element's font
 * and colour and whether "/ioc/" images are cut to one half; the rotation settings only affect
 * renderImageDrawable.
 */
package app.draft;

import agi.app.R;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.cardbuilder.signature.SignatureView;
import agi.product.PathWrapper;
import agi.product.text.LineInfo;
import agi.product.util.Path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.design.EditCallbacks;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.fragment.FontLoader;
import app.fragment.ImageLoadTask;
import app.util.ImageUtils;
import app.util.LayoutUtils;
import app.util.RectUtils;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;

public class RelativeLayoutRenderer implements EditCallbacks {
    public final Context context;
    public final LayoutInflater inflater;
    public final RelativeLayoutListener listener;
    public final RelativeLayout container;
    /**
     * Size of the last drawable given to renderImageDrawable, with origin at zero; an empty
     * rectangle until then.
     */
    public RectF pageBounds;
    /**
     * Copy of the image matrix in page coordinates, taken before it is shifted into holder
     * coordinates.
     */
    public Matrix savedMatrix;
    /**
     * Clip rectangle of the last rendered image drawable.
     */
    public RectF clipArea;
    public boolean rotated;
    /**
     * Angle for postRotate about the clip centre, applied only while rotated is true.
     */
    public float rotation;
    public PageBackgroundStyle backgroundStyle;
    /**
     * Product bounds from setProductSize; renderPaths crops against it, so setProductSize must run
     * before the first path.
     */
    public RectF layoutBounds;
    public FontLoader fontLoader;
    public SignatureView signatureView;
    /**
     * Created on the first renderPaths call and reused for every later path.
     */
    public ArrayList<PathWrapper> paths;
    /**
     * Cleared after the first path and not set back to true anywhere in this class, so later
     * strokes go to the same SignatureView.
     */
    public boolean firstPath;

    public interface RelativeLayoutListener {
        void onClear();
    }

    public RelativeLayoutRenderer(final Context context, final RelativeLayout container,
                                  final RelativeLayoutListener listener) {
        firstPath = true;
        rotated = false;
        backgroundStyle = PageBackgroundStyle.DEFAULT;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = container;
        // Children are clipped to the container's bounds and padding.
        this.container.setClipToPadding(true);
        this.container.setClipChildren(true);
        this.listener = listener;
        this.pageBounds = new RectF();
        fontLoader = new FontLoader(this.context.getAssets());
    }

    @Override
    public void setProductSize(final RectF bounds) {
        layoutBounds = bounds;
        // Each product size call starts an empty page; the container must already have layout
        // params, because they are changed in place.
        container.removeAllViews();

        // The casts truncate fractional sizes, e.g. 300.7 becomes 300.
        container.getLayoutParams().height = (int) bounds.height();
        container.getLayoutParams().width = (int) bounds.width();
        container.invalidate();
    }

    @Override
    public void renderImageDrawable(final ImageSource image, final RectF clipRect,
                                    final Drawable imageDrawable, final Matrix imageMatrix) {

        RectF originalRect = new RectF();
        clipArea = clipRect;
        // With rotation, the drawable is centred on the clip and scaled before rotating about the
        // clip centre; otherwise it is only offset to the clip's corner.
        if (rotated) {
            imageMatrix.postTranslate(clipRect.left, clipRect.top);
            // setTranslate replaces the whole matrix with a translation that puts the drawable's
            // centre on the clip centre; integer division of odd sizes drops half a pixel.
            imageMatrix.setTranslate(clipRect.centerX() - imageDrawable.getMinimumWidth() / 2,
                    clipRect.centerY() - imageDrawable.getMinimumHeight() / 2);
            // originalRect is empty at the origin, so after mapping, its centre is exactly that
            // centring offset.
            imageMatrix.mapRect(originalRect);
            float scale = 1;

            // If the drawable overflows the clip in only one direction, it is scaled to fill the
            // other; e.g. a 400x100 drawable in a 200x200 clip gives scale 200/100 = 2, making it
            // 800x200.
            if (imageDrawable.getMinimumHeight() < clipRect.height() && imageDrawable.getMinimumWidth() > clipRect.width()) {
                scale = clipRect.height() / imageDrawable.getMinimumHeight();
            } else if (imageDrawable.getMinimumHeight() > clipRect.height() && imageDrawable.getMinimumWidth() < clipRect.width()) {
                scale = clipRect.width() / imageDrawable.getMinimumWidth();
            } else if (imageDrawable.getMinimumHeight() > clipRect.height() && imageDrawable.getMinimumWidth() > clipRect.width()) {

                // If it overflows both ways, a portrait drawable fits the clip width and a
                // landscape one the clip height; a square one keeps scale 1.
                if (imageDrawable.getMinimumHeight() > imageDrawable.getMinimumWidth()) {
                    scale = clipRect.width() / imageDrawable.getMinimumWidth();
                } else if (imageDrawable.getMinimumHeight() < imageDrawable.getMinimumWidth()) {
                    scale = clipRect.height() / imageDrawable.getMinimumHeight();
                }
            }

            // setScale discards the centring translation and scales about the drawable's own
            // centre; adding the saved offset back keeps the scaled image centred on the clip.
            imageMatrix.setScale(scale, scale, imageDrawable.getMinimumWidth() / 2, imageDrawable.getMinimumHeight() / 2);
            imageMatrix.postTranslate(originalRect.centerX(), originalRect.centerY());
            imageMatrix.postRotate(rotation, clipRect.centerX(), clipRect.centerY());
        } else {
            // Without rotation, the matrix only gains the clip's top-left offset.
            imageMatrix.postTranslate(clipRect.left, clipRect.top);
        }

        final ImageView imageView = new ImageView(context);
        final RelativeLayout imageHolder = new RelativeLayout(context);
        imageHolder.setClipChildren(true);
        // The holder takes the clip's size and position, so its clipChildren setting cuts the
        // image to the clip.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) clipRect.width(), (int) clipRect.height());
        params.setMargins((int) clipRect.left, (int) clipRect.top, 0, 0);
        container.addView(imageHolder, params);

        pageBounds = new RectF(0, 0, imageDrawable.getMinimumWidth(), imageDrawable.getMinimumHeight());
        // savedMatrix keeps page coordinates for getSavedMatrix.
        savedMatrix = new Matrix(imageMatrix);
        imageView.setImageDrawable(imageDrawable);
        // The holder is already offset by the clip's margins, so the view's matrix is moved back
        // to holder-local coordinates; this also changes the caller's matrix object.
        imageMatrix.postTranslate(-clipRect.left, -clipRect.top);
        imageView.setImageMatrix(imageMatrix);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (backgroundStyle == PageBackgroundStyle.DEFAULT) {
            imageView.setBackgroundColor(Color.WHITE);
        }
        imageView.setTag(image);
        imageView.setId(image.getUniqueIdentifier());
        imageHolder.setTag("clipping");
        imageHolder.addView(imageView);

        // The image view spans the whole container and the holder clips it; its layout params
        // exist only because addView generated them.
        imageView.getLayoutParams().height = container.getLayoutParams().height;
        imageView.getLayoutParams().width = container.getLayoutParams().width;
    }


    @Override
    public void addImage(final Uri imageUri, final RectF rect, final String imageName) {
        // The view is added at once and stays empty until the background task sets the bitmap;
        // FIT_XY stretches the bitmap into the rectangle.
        final ImageView imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
        params.setMargins((int) rect.left, (int) rect.top, 0, 0);
        imageView.setLayoutParams(params);

        new BitmapLoadTask(context, imageView).execute(imageUri.toString());
        container.addView(imageView);
    }

    @Override
    public void updateImageTransform(final Uri imageUri, final Matrix transform) {
        final ImageView imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageMatrix(transform);

        // Passing the container as parent makes the task size the view to the container once the
        // bitmap is set.
        new BitmapLoadTask(context, imageView, container).execute(imageUri.toString());
        container.addView(imageView);
    }

    @Override
    public void renderPathContainer(final PathContainer container, final RectF clipRect) {
        // Inflated without a parent, so the layout's root params are dropped and replaced by ones
        // derived from clipRect.
        final View imageView = inflater.inflate(R.layout.signature_tap_area, null);
        final TextView textView = (TextView) imageView.findViewById(R.id.signature_tap_text);
        textView.setText(R.string.hub_tap_signature);
        imageView.setTag(container);
        imageView.setId(container.getUniqueIdentifier());

        RelativeLayout.LayoutParams params = LayoutUtils.layoutParamsFor(clipRect);
        imageView.setLayoutParams(params);
        this.container.addView(imageView);
    }

    @Override
    public void renderPaths(final PathContainer imageContainer, final RectF clipRect, final Path path, final int color,
                            final float lineThickness, final Matrix matrix, final List<Path.PathOperation> renderingInfo) {

        // The first call creates the SignatureView; later calls only add strokes to it.
        if (firstPath) {
            signatureView = new SignatureView(context);
            paths = new ArrayList<PathWrapper>();
            signatureView.setTag(imageContainer);
            signatureView.setId(imageContainer.getUniqueIdentifier());
            // The clip is cropped to the product's aspect, and the width is then left to wrap its
            // content.
            final RectF aspectRect = RectUtils.aspectCropRect(this.layoutBounds, clipRect);
            final RelativeLayout.LayoutParams params = LayoutUtils.layoutParamsFor(aspectRect);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            signatureView.setLayoutParams(params);
            this.container.addView(signatureView);
            firstPath = false;
        }

        // The path is transformed in place, so the caller's Path object changes too.
        path.transform(matrix);
        PathWrapper pathWrapper = new PathWrapper(path, color, lineThickness);
        paths.add(pathWrapper);

        // The whole accumulated list is handed over each time, so the view holds every stroke
        // added so far.
        signatureView.setPaths(paths);
    }

    @Override
    public void renderImage(final ImageSource image, final RectF clipRect) {
        final View imageTapView = inflater.inflate(R.layout.photo_tap_area, null);
        final TextView textView = (TextView) imageTapView.findViewById(R.id.photo_tap_text);

        // isPhotoPromptEnabled always returns true here; a subclass can override it to keep the
        // layout's own prompt text.
        if (isPhotoPromptEnabled()) {
            textView.setText(R.string.hub_tap_photo);
            textView.setTypeface(FontLoader.getDefaultTypeface());
        }
        imageTapView.setTag(image);
        imageTapView.setId(image.getUniqueIdentifier());
        // Only the default style gives the prompt a white background.
        if (backgroundStyle == PageBackgroundStyle.DEFAULT) {
            textView.setBackgroundColor(Color.WHITE);
        }
        RelativeLayout.LayoutParams params = LayoutUtils.layoutParamsFor(clipRect);
        imageTapView.setLayoutParams(params);
        container.addView(imageTapView);
    }

    /**
     * Loads a bitmap from a URI string through ImageLoadTask off the UI thread, cuts it for styled
     * pages and sets it on its view; when a parent view is given, the view then takes the parent's
     * size.
     */
    public class BitmapLoadTask extends ImageLoadTask {
        public final ImageView imageView;
        public final View parentView;

        public BitmapLoadTask(final Context context, final ImageView imageView) {
            this(context, imageView, null);
        }

        public BitmapLoadTask(final Context context, final ImageView imageView, final View parentView) {
            super(context, null);
            this.imageView = imageView;
            this.parentView = parentView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = super.doInBackground(params[0]);

            // Styled pages show only one half of an "/ioc/" image.
            if (params[0].contains("/ioc/") && backgroundStyle != PageBackgroundStyle.DEFAULT) {
                // Half the width: LEFT keeps the left half and RIGHT starts at the midpoint, e.g.
                // a 1000x700 bitmap yields a 500x700 half; an odd width drops the last column.
                int bitmapWidth = bitmap.getWidth() / 2;
                int bitmapHeight = bitmap.getHeight();

                // backgroundStyle is read from the renderer when the task runs; any style other
                // than LEFT or RIGHT keeps the whole bitmap.
                switch (backgroundStyle) {
                    case LEFT: {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight);
                        break;
                    }
                    case RIGHT: {
                        bitmap = Bitmap.createBitmap(bitmap, bitmapWidth, 0, bitmapWidth, bitmapHeight);
                        break;
                    }
                }
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Runs on the UI thread after the background work.
            imageView.setImageBitmap(result);

            if (parentView != null) {
                imageView.getLayoutParams().height = parentView.getLayoutParams().height;
                imageView.getLayoutParams().width = parentView.getLayoutParams().width;
            }
        }
    }

    @Override
    public void renderText(final TextElement textElement, final RectF rectF) {
        final View messageTapView = inflater.inflate(R.layout.message_tap_area, null);
        final TextView messageTapView1 = (TextView) messageTapView.findViewById(R.id.message_tap_text);
        // Default pages show the element's own font, prompt, alignment and colour; styled pages
        // show only the generic tap message. A null typeface or an empty prompt keeps the layout's
        // defaults.
        if (backgroundStyle == PageBackgroundStyle.DEFAULT) {
            Typeface typeface = fontLoader.getTypeface(textElement.getFont());
            if (typeface != null)
                messageTapView1.setTypeface(typeface);
            String prompt = textElement.getPrompt();
            if (!TextUtils.isEmpty(prompt))
                messageTapView1.setText(prompt);
            messageTapView1.setGravity(LayoutUtils.gravityForAnchor(textElement));
            messageTapView1.setTextColor(textElement.getColor());
        } else {
            messageTapView1.setText(R.string.hub_tap_message);
        }

        messageTapView.setTag(textElement);

        RelativeLayout.LayoutParams params = LayoutUtils.layoutParamsFor(rectF);
        messageTapView.setLayoutParams(params);

        messageTapView.setId(textElement.getUniqueIdentifier());
        container.addView(messageTapView);
    }

    @Override
    public void renderTextStyle(final TextElement textElement, final RectF renderRect, final String text, final String font, final int color,
                                final float textSize, final Matrix matrix, final LineInfo[] lineInfo) {
        // Without line info the whole text goes into one TextView; otherwise a clipping layout
        // holds one TextView per line, placed at that line's top offset.
        if (lineInfo == null) {
            addSingleTextView(textElement, renderRect, text, font, color, textSize, matrix, lineInfo);
        } else {
            RelativeLayout clippingLayout = new RelativeLayout(context);
            clippingLayout.setId(textElement.getUniqueIdentifier());
            clippingLayout.setClipChildren(true);
            clippingLayout.setTag("clipping");
            // Styled pages use renderRect.right as the width, and they also shift each line by its
            // x offset; e.g. left 40, right 240 gives 240 when styled and 200 otherwise.
            int renderedWidth = isStyled() ? ((int) renderRect.right) : ((int) renderRect.right - (int) renderRect.left);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(renderedWidth, (int) renderRect.height());
            params.setMargins((int) renderRect.left, (int) renderRect.top, 0, 0);
            container.addView(clippingLayout, params);

            for (int i = 0; i < lineInfo.length; i++) {
                // Each line's TextView receives the element's id, so the clipping layout and all
                // its lines share one view id.
                final TextView textView = createTextView(textElement, renderRect, lineInfo[i].text, font, color, textSize, matrix, lineInfo);

                // Only the first line can set the border.
                if (showsBorder(textElement.getPrompt(), i)) {
                    clippingLayout.setBackgroundResource(R.drawable.hub_tap_transparent_border);
                }

                if (lineInfo[i].text.contains("\n")) {
                    // split drops trailing empty strings, so "a\nb\n" counts 2 lines.
                    int lines = lineInfo[i].text.split("\n").length;
                    textView.setLines(lines);
                }

                textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Vertical position comes from the line's top; the x offset is used only on styled
                // pages, otherwise lines fill the layout width from its left edge.
                lineParams.setMargins(isStyled() ? ((int) lineInfo[i].x) : 0, (int) lineInfo[i].top, 0, 0);
                textView.setLayoutParams(lineParams);
                clippingLayout.addView(textView);
            }
        }
    }

    public boolean showsBorder(final String prompt, final int renderIndex) {
        // A null prompt does not equal the empty string, so it also shows a border.
        return !"".equals(prompt) && (renderIndex == 0);
    }

    public boolean isStyled() {
        return backgroundStyle != PageBackgroundStyle.DEFAULT;
    }

    public void addSingleTextView(final TextElement textElement, final RectF rect, final String textToWrite, final String fontName, final int color,
                                  final float finalTextSize, final Matrix toCenter, final LineInfo[] lineInfo) {
        final TextView textView = createTextView(textElement, rect, textToWrite, fontName, color, finalTextSize, toCenter, lineInfo);

        textView.setTag(textElement);
        RelativeLayout.LayoutParams params = LayoutUtils.layoutParamsFor(rect);
        textView.setLayoutParams(params);
        textView.setId(textElement.getUniqueIdentifier());
        container.addView(textView);
    }

    public TextView configureTextView(final TextView textView, final TextElement textElement, final RectF rect,
                                      final String textToWrite, final String fontName, final int color,
                                      final float finalTextSize, final Matrix toCenter, final LineInfo[] lineInfo) {

        textView.setText(textToWrite);
        textView.setTextColor(color);
        // Default pages align text by the element's anchor; styled pages keep the TextView's
        // default gravity.
        if (!isStyled()) {
            textView.setGravity(LayoutUtils.gravityForAnchor(textElement));
        }

        // COMPLEX_UNIT_PX takes the size as raw pixels, with no density scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
        Typeface typeface = fontLoader.getTypeface(fontName);
        textView.setTypeface(typeface);

        textView.setTag(textElement);

        textView.setId(textElement.getUniqueIdentifier());

        return textView;
    }

    public TextView createTextView(final TextElement textElement, final RectF rect, final String textToWrite,
                                   final String fontName, final int color, final float finalTextSize,
                                   final Matrix toCenter, final LineInfo[] lineInfo) {
        TextView textView = new TextView(context);

        return (TextView) configureTextView(textView, textElement, rect, textToWrite, fontName, color, finalTextSize, toCenter, lineInfo);
    }

    public void releaseResources() {
        System.gc();
        try {
            // Only direct ImageView children are recycled; image views inside clipping holders are
            // not reached by this loop.
            for (int i = 0; i < container.getChildCount(); i++) {
                final View view = container.getChildAt(i);
                if (view != null && view instanceof ImageView) {
                    ImageUtils.recycle((ImageView) view);
                }
            }
            container.removeAllViews();
        } catch (final NullPointerException npe) {
            Logger.printError("RelativeLayoutRenderer", "Could not free resource: " + npe.getMessage());
        }
    }

    @Override
    public void reset() {
        // The listener is optional; without one, reset does nothing.
        if (listener != null) {
            listener.onClear();
        }
    }

    public boolean isPhotoPromptEnabled() {
        return true;
    }

    public RectF getPageBounds() {
        return pageBounds;
    }

    public Matrix getSavedMatrix() {
        return savedMatrix;
    }

    public RectF getClipArea() {
        return clipArea;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setBackgroundStyle(final PageBackgroundStyle backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public void setRotated(final boolean rotated) {
        this.rotated = rotated;
    }

    /**
     * The int is stored in the float field.
     */
    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }
}
