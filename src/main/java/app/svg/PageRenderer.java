/*
 * Turns one product page into an SvgDocument by acting as the EditCallbacks target passed to
 * product.renderPage. setProductSize creates the document and must come first, because every other
 * callback builds its nodes on that document. The render callbacks collect photo slots, one
 * signature slot, a foreground photo and text slots. updateImageTransform is the exception: it
 * appends non-foreground images to the document straight away. reset then appends the collected
 * pieces in a fixed stacking order and hands the finished document to the PageListener with this
 * page's number.
 */
package app.svg;

import agi.apiclient.content.Draft;
import agi.product.RenderableProduct;
import agi.product.text.LineInfo;
import agi.product.util.Path;
import agi.util.DebugInfo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import app.util.RectUtils;
import app.design.EditCallbacks;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.design.page.PageContext;
import app.util2.Logger;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRenderer implements EditCallbacks
{
    public SvgDocument svg = null;
    /**
     * Text slots wait here until reset, which appends them after the photos and the signature so
     * that text sits above both.
     */
    public final ArrayList<TextSlot> textBlocks = new ArrayList<>();
    /**
     * Built on the first renderPaths call; later calls add their paths to this same slot.
     */
    public SignatureSlot signatureSlot = null;
    public final ArrayList<PhotoSlot> photoSlots = new ArrayList<>();
    public ImageElement foregroundPhoto = null;
    public final Context context;
    public DraftTextBuilder debugOverlay = null;

    public final int pageIndex;
    /**
     * Page number that gets the debug overlay in reset; -1 matches no page until setDebugPage is
     * called.
     */
    public int debugPage = -1;
    public final PageListener listener;
    public final Draft draft;
    public RectF pageBounds = null;
    public boolean debugMode = false;

    public interface PageListener
    {
        void onPageReady(SvgDocument document, int pageNumber);
    }

    public PageRenderer(Context context, RectF targetBounds, Draft draft, int pageIndex, PageListener listener, boolean debugMode)
    {
        this.listener = listener;
        this.context = context;
        this.pageBounds = targetBounds;
        this.draft = draft;
        this.pageIndex = pageIndex;
        this.debugMode = debugMode;
    }

    /**
     * Only the page numbers are read from the contexts; all rendering goes through
     * renderPageNumbers.
     */
    public static final void renderPages(Context context, Draft draft, PageRenderer.PageListener listener, List<PageContext> pages, boolean debugMode)
    {
        int[] pageNumbers = new int[pages.size()];
        for (int i = 0; i < pages.size(); i++)
        {
            pageNumbers[i] = pages.get(i).getPageNumber();
        }

        renderPageNumbers(context, draft, listener, pageNumbers, debugMode);
    }

    public static final void renderPageNumbers(Context context, Draft draft, PageRenderer.PageListener listener, int[] pageNumbers, boolean debugMode)
    {
        RenderableProduct product = draft.getProduct();

        for (int i = 0; i < pageNumbers.length; i++)
        {
            int pageNumber = pageNumbers[i];
            // Page 23 is rendered 3060 wide, which is the width renderPaths treats as a two-page
            // spread; every other page takes the product's width.
            float pageWidth = pageNumber == 23 ? 3060 : product.getProductSize().right;

            float pageHeight = (float) product.getProductSize().bottom;

            RectF bounds = new RectF(0, 0, pageWidth, pageHeight);
            PageRenderer renderer = new PageRenderer(context, bounds, draft, pageNumber, listener, debugMode);

            // Marks page 4 as the debug page, so with debugMode on only page 4 shows the debug
            // overlay.
            if (pageNumber == 4) renderer.setDebugPage(pageNumber);

            product.renderPage(pageNumber, renderer, bounds);
        }
    }

    @Override
    public void updateImageTransform(Uri uri, Matrix matrix)
    {
        // The image URL gets "&dpi=600" added to it, and the element is sized to the page's right
        // and bottom.
        ImageElement imageElement = new ImageElement(svg.getDocument(), pageBounds.right, pageBounds.bottom, uri.toString() + "&dpi=600", matrix);
        // A URI containing "foreground" or "foc" replaces any earlier foreground photo. reset adds
        // that photo on top of the signature. Every other image is appended once, here.
        if (uri.toString().contains("foreground") || uri.toString().contains("foc"))
        {
            // always replace foreground photo
            foregroundPhoto = imageElement;
        }
        else
        {
            svg.append(imageElement);
        }
    }

    @Override
    public void renderPaths(PathContainer pc, RectF rect, Path path, int baseColor, float pathWidth, Matrix transform, List<Path.PathOperation> pathOperations)
    {
        // pendingSlot starts true, so only the first call builds the signature slot from this
        // call's rect, colour and transform; later calls reuse that slot and ignore those
        // arguments.
        if (pendingSlot)
        {
            // reset signature slot
            Matrix matrix = new Matrix(transform);

            boolean twoPageSpread = false;
            RectF layoutRect;

            // A 3060-wide page is treated as a spread: the signature is laid out inside the left
            // half (1530 wide) and then shifted right by 1530, so a layout left of 100 ends at x
            // 1630.
            if (pageBounds.width() == 3060)
            {
                twoPageSpread = true;
                RectF portrait1 = new RectF(0, 0, pageBounds.width() / 2, pageBounds.height());

                layoutRect = RectUtils.aspectCropRect(portrait1, rect);
            }
            else
            {
                layoutRect = RectUtils.aspectCropRect(pageBounds, rect);
            }

            // Works on a copy of the transform, so the matrix that was passed in is left
            // unchanged; the copy is moved to the layout rect's top-left corner.
            matrix.postTranslate(layoutRect.left, layoutRect.top);

            if (twoPageSpread)
            {
                matrix.postTranslate(pageBounds.width() / 2, 0);
            }

            signatureSlot = new SignatureSlot(svg.getDocument(), rect, baseColor, matrix);
            pendingSlot = false;
        }

        signatureSlot.addPath(pathOperations, pathWidth);
    }

    @Override
    public void setProductSize(RectF rectF)
    {
        // Replaces any earlier document, so nodes made against the previous document would belong
        // to a different DOM.
        svg = new SvgDocument(rectF);

        // Created only in debug mode; reset appends it only on the debug page.
        if (debugMode) debugOverlay = new DraftTextBuilder(svg.getDocument(), context, DebugInfo.create(context), draft);
    }

    public boolean pendingSlot = true;

    @Override
    public void renderTextStyle(TextElement block, RectF rect, String tag, String value, int lines, float width, Matrix matrix, LineInfo[] info)
    {
        // ignore empty fields
        if (TextUtils.isEmpty(tag)) return;

        // create new text slot
        TextSlot slot = new TextSlot(svg.getDocument(), block, rect);

        // Copy kept for the debug overlay call below.
        Matrix matrixCopy = new Matrix(matrix);

        // render each line
        for (int i = 0; i < info.length; i++)
        {
            LineInfo line = info[i];
            // Each LineInfo becomes one text element at its x and y, with its width as textLength
            // so the line is drawn to that width.
            slot.addTextLine(new TextNode(svg.getDocument(), line.x, line.getY(), line.width, line.text));
        }

        if (debugOverlay != null) debugOverlay.addMessage(block, rect, value, lines, width, matrixCopy);

        // append to page
        textBlocks.add(slot);
    }

    @Override
    public void addImage(Uri imageUri, RectF imageRect, String maskUrl)
    {
    }

    @Override
    public void reset()
    {
        // Append order sets stacking, bottom to top: photo slots, signature, foreground photo,
        // text, then the debug overlay.
        for (PhotoSlot slot : photoSlots) svg.append(slot);
        if (signatureSlot != null) svg.append(signatureSlot);
        if (foregroundPhoto != null) svg.append(foregroundPhoto);
        for (TextSlot slot : textBlocks) svg.append(slot);
        if (debugOverlay != null && pageIndex == debugPage) svg.append(debugOverlay);

        float pageWidth = pageBounds.width();

        // Without a listener the finished page goes nowhere.
        if (listener != null) listener.onPageReady(svg, pageIndex);
    }


    @Override
    public void renderPathContainer(PathContainer pc, RectF rect)
    {
    }

    @Override
    public void renderImage(ImageSource contentSource, RectF bounds)
    {
    }

    @Override
    public void renderImageDrawable(final ImageSource contentSource, final RectF bounds, Drawable drawable, Matrix matrix)
    {
        // The upload personalization holds a JSON string that maps URL-encoded image URIs to
        // URL-encoded uploaded photo URLs. The image URI is encoded the same way before the
        // lookup.
        JSONObject personalizations = draft.getPersonalizations();

        if (personalizations != null && personalizations.has("agi.content.actions.IMAGE_UPLOAD"))
        {
            try
            {
                JSONObject photos = new JSONObject(personalizations.getString("agi.content.actions.IMAGE_UPLOAD"));
                String encodedUri = URLEncoder.encode(contentSource.getImageUri().toString());

                // An image with no uploaded entry adds no slot.
                if (photos.has(encodedUri))
                {
                    String photoUrl = photos.getString(encodedUri);
                    photoUrl = URLDecoder.decode(photoUrl);

                    // The bitmap's pixel size becomes the image size in the slot, so the drawable
                    // must be a BitmapDrawable.
                    PhotoSlot slot = new PhotoSlot(svg.getDocument(),
                            ((BitmapDrawable) drawable).getBitmap().getWidth(),
                            ((BitmapDrawable) drawable).getBitmap().getHeight(),
                            photoUrl,
                            bounds,
                            matrix);

                    photoSlots.add(slot);
                }
            }
            catch (JSONException e)
            {
                // Bad personalization JSON skips this image, and rendering of the page goes on.
                e.printStackTrace();
            }
        }
        else
        {
            Logger.error("No photo personalizations");
        }
    }

    @Override
    public void renderText(TextElement textElement, RectF rectF)
    {
    }

    public void setDebugPage(int pageNumber)
    {
        // reset compares this value with pageIndex.
        debugPage = pageNumber;
    }
}
