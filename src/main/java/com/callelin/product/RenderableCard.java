/*
 * Models a four-page product whose pages are keyed by the Card values COVER, INSIDE_LEFT,
 * INSIDE_RIGHT and BACK, and draws each page through EditCallbacks. The page classes are inner
 * classes that read the outer object's shared state: mScale, the element rects, mMessage,
 * mSignature and mImagePicker. Each page render first calls prepare to fit the product into the
 * edit area. It then requests background images through buildImageUri and draws user content
 * scaled by the same factor. setMessageDefaults, setSignatureRect and setPhotoPickerRect must run
 * before the inside pages render, and writeObject/readObject store the fields by hand in a fixed
 * order.
 */
package com.callelin.product;

import agi.product.PathWrapper;
import agi.product.RenderableProduct;
import agi.product.instance.ImagePicker;
import agi.product.instance.Message;
import agi.product.instance.Signature;
import agi.product.layout.Card;
import agi.product.text.LineInfo;
import agi.product.util.Path;
import app.client.ClientConfig;
import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.FaceLayout;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;
import app.design.page.PageContext;
import app.design.render.RenderedImage;
import app.design.render.RenderedPaths;
import app.design.render.RenderedText;
import app.render3.GeometryUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RenderableCard implements agi.app.product.RenderableCard, Serializable {
    public static final long serialVersionUID = 8268825179895966757L;
    public ImageSource mImagePicker;
    /**
     * The transient keyword has no effect on the stream, because writeObject writes fields by hand
     * without defaultWriteObject; this rect is saved like the others.
     */
    public transient RectF photoPickerRect;
    /**
     * Not saved, so after deserialization it is null until setContext runs, and buildImageUri
     * depends on it.
     */
    public Context mContext;
    public String mClientId;
    public RectF mProductSize;
    /**
     * Built by createPages in the constructor and again in readObject; the page objects are inner
     * instances of this card and are never written.
     */
    public EnumMap<Card, PageContext> mPages;

    public PathContainer mSignature;
    public RectF mSignatureRect;

    public TextElement mMessage;
    public RectF mMessageRect;
    public String mDefaultFont;
    public String mDefaultColor;
    public float mDefaultFontSize;
    /**
     * Factor from product units to edit-view units, set by prepare on every page render. It is not
     * serialized, and field initializers do not run on deserialization, so it reads 0 until the
     * next prepare.
     */
    public float mScale = 1.0f;

    public long mContentId;
    public long mProductNumber;
    /**
     * Not stored in the stream, so readObject creates a new one; otherwise it would be null there.
     */
    public Random mRandom = new Random();


    public String mMainSvgTemplate;

    public boolean mHasGlitter;
    public boolean mHasFoil;


    public RenderableCard(Context context, final RectF size, long productNumber, String clientId) {
        mContext = context;

        mProductNumber = productNumber;
        mProductSize = size;
        // The content id starts equal to the product number; message, signature and picker stay
        // null until their setters run.
        mContentId = mProductNumber;
        mClientId = clientId;
        mPages = createPages();
    }

    @Override
    public boolean isModernProduct() {
        return false;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setCoverType(String coverType) {

    }

    public final String appendClientId(String url) {
        // If client_id appears anywhere, the URL is returned as is; otherwise ?client_id=<id> is
        // appended, e.g. .../product/42/background/1 becomes
        // .../product/42/background/1?client_id=<id>.
        return (url.contains("client_id")) ? url
                : new StringBuilder(url).append("?client_id=")
                .append(getClientId()).toString();
    }

    public final Uri buildImageUri(final String type, final int position) {
        // The application object must implement ClientConfig, or this cast throws
        // ClassCastException.
        String address = ((ClientConfig) mContext.getApplicationContext()).getApiUrl();
        // The two formats give exactly one slash before proxy, whether or not the API URL ends in
        // one; product 42, type background, position 1 yields the base plus
        // /proxy/imgag/product/42/background/1.
        String uri = String.format(address.endsWith("/") ? "%sproxy/imgag/product/%s/%s/%s" : "%s/proxy/imgag/product/%s/%s/%s",
                address, mProductNumber, type, position);
        return Uri.parse(appendClientId(uri));
    }

    public final ImageSource createImagePicker() {
        return new ImagePicker(Math.abs(mRandom.nextInt()));
    }

    public final TextElement createMessage() {
        // Takes the current default color, font and size, which is why setMessageDefaults assigns
        // them before calling this.
        return new Message(mDefaultColor, mDefaultFont, mDefaultFontSize, Math.abs(mRandom.nextInt()));
    }

    public final PathContainer createSignature() {
        // Takes mDefaultColor as it is at call time, which is null until setMessageDefaults has
        // run.
        return new Signature(mDefaultColor, Math.abs(mRandom.nextInt()));
    }

    /**
     * Returns a new rect with each edge multiplied, e.g. (10, 20, 110, 220) at 0.5 gives (5, 10,
     * 55, 110); the input is left unchanged.
     */
    public final RectF scaleRect(final RectF rect, final float scale) {
        return new RectF(
                rect.left * scale,
                rect.top * scale,
                rect.right * scale,
                rect.bottom * scale);
    }

    @Override
    public int getLeftBleed() {
        return 0;
    }

    @Override
    public int getTopBleed() {
        return 0;
    }

    @Override
    public int getRightBleed() {
        return 0;
    }

    @Override
    public int getBottomBleed() {
        return 0;
    }

    @Override
    public String getClientId() {
        return mClientId;
    }

    @Override
    public long getContentId() {
        return mContentId;
    }

    public String getDefaultColor() {
        return mDefaultColor;
    }

    public float getDefaultFontSize() {
        return mDefaultFontSize;
    }

    public ImageSource getImagePicker() {
        return mImagePicker;
    }

    @Override
    public String getMainSvgTemplate() {
        return mMainSvgTemplate;
    }

    public TextElement getMessageInstance() {
        return mMessage;
    }

    @Override
    public List<Uri> getImageUri() {
        return null;
    }

    @Override
    public PageContext getPage(int pageNumber) {
        // Linear search over the pages, whose numbers run from 1 to 4; any other number, such as
        // 5, throws IllegalArgumentException.
        for (PageContext page : getPages()) {
            if (page.getPageNumber() == pageNumber) {
                return page;
            }
        }
        throw new IllegalArgumentException(String.format("Page %s does not exist", pageNumber));
    }

    @Override
    public List<PageContext> getPages() {
        // A fresh list on each call, in Card declaration order, because EnumMap iterates its keys
        // in natural order.
        final List<PageContext> pages = new ArrayList<PageContext>();
        for (Map.Entry<Card, PageContext> entry : mPages.entrySet()) {
            pages.add(entry.getValue());
        }
        return pages;
    }

    @Override
    public RectF getProductSize() {
        return mProductSize;
    }

    public float getScale() {
        return mScale;
    }

    public boolean hasCustomizations() {
        // Only InsideLeftPage and InsideRightPage can report customizations; the cover and back
        // pages always return false.
        for (PageContext page : getPages()) {
            if (page.hasCustomizations()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Uri getAudioAssetUri() {
        return null;
    }

    @Override
    public AnimatedImage getLocomotion() {
        return null;
    }

    @Override
    public RectF getLocomotionRect() {
        return null;
    }

    @Override
    public void renderPage(final int pageNumber, final EditCallbacks callbacks, final RectF editSize) {
        // An unknown page number fails in getPage before anything is drawn.
        getPage(pageNumber).render(callbacks, editSize);
    }

    public void setBackgroundImages(List<String> backgroundImageUrls) {

    }

    public void setMainSvgTemplate(String mainSvgTemplate) {
        // Width and height are truncated to ints, e.g. 500.7 becomes 500.
        int width = (int) mProductSize.width();
        int height = (int) mProductSize.height();

        String cropRighSide;
        String cropLeftSide;

        cropRighSide = String.format("<image xlink:href=\"PAGE_%d_IMAGE\" width=\"%d\" height=\"%d\"/>", 2, width, height);
        cropLeftSide = String.format("<image xlink:href=\"PAGE_%d_IMAGE\" width=\"%d\" height=\"%d\"/>", 3, width, height);

        // Only the exact use elements for the page 2 and page 3 backgrounds, with identity
        // transform and this spacing, are replaced by image elements that point at PAGE_2_IMAGE
        // and PAGE_3_IMAGE and are sized to the product; text differing in any character stays.
        String refactoredSvgTemplate = mainSvgTemplate.replace("<use xlink:href=\"#page_2_background\" transform=\"matrix(1 0 0 1 0 0)\"/>", cropRighSide);
        refactoredSvgTemplate = refactoredSvgTemplate.replace("<use xlink:href=\"#page_3_background\" transform=\"matrix(1 0 0 1 0 0)\"/>", cropLeftSide);
        // Every run of two or more whitespace characters, newlines included, becomes one space; a
        // single space or newline stays.
        refactoredSvgTemplate = refactoredSvgTemplate
                .replaceAll("\\s{2,}", " ");

        // writeObject later stores this with writeUTF, so its encoded form must fit in 65535
        // bytes, or UTFDataFormatException is thrown.
        mMainSvgTemplate = refactoredSvgTemplate;
    }

    public void prepare(final EditCallbacks callbacks, final RectF editSize) {
        final RectF productSize = getProductSize();
        // Stored in mScale, so every scaleRect and size multiplication later in the same render
        // uses this factor.
        mScale = GeometryUtils.computeScale(editSize, productSize);
        callbacks.setProductSize(scaleRect(productSize, mScale));
    }

    public void setMessageDefaults(final RectF rect, final String font, final String color, final float fontSize) {
        mMessageRect = rect;
        mDefaultFont = font;
        mDefaultColor = color;
        mDefaultFontSize = fontSize;
        // A new element replaces the previous message object.
        mMessage = createMessage();
    }

    public void setPhotoPickerRect(RectF photoPickerRect) {
        this.photoPickerRect = photoPickerRect;
        // Replaces any earlier picker object with a new one.
        mImagePicker = createImagePicker();
    }

    public void setSignatureRect(RectF signatureRect) {
        mSignatureRect = signatureRect;
        // Replaces any earlier signature object with a new one.
        mSignature = createSignature();
    }

    @Override
    public List<PageContext> getSvgPages() {
        return getPages();
    }

    @Override
    public FaceLayout getYaketyYak() {
        return null;
    }

    public PageContext getPage(Card page) {
        return null;
    }

    @Override
    public float getScale(int width) {
        return 0;
    }

    public final EnumMap<Card, PageContext> createPages() {
        // Page numbers 1 to 4 come from the page classes, not from these keys.
        final EnumMap<Card, PageContext> result = new EnumMap<Card, PageContext>(Card.class);
        result.put(Card.COVER, new CoverPage());
        result.put(Card.INSIDE_LEFT, new InsideLeftPage());
        result.put(Card.INSIDE_RIGHT, new InsideRightPage());
        result.put(Card.BACK, new BackPage());
        return result;
    }

    @Override
    public boolean hasGlitter() {
        return mHasGlitter;
    }

    @Override
    public void setHasGlitter(boolean hasGlitter) {
        mHasGlitter = hasGlitter;
    }

    @Override
    public boolean hasFoil() {
        return mHasFoil;
    }

    @Override
    public void setHasFoil(boolean hasFoil) {
        mHasFoil = hasFoil;
    }

    @Override
    public boolean allowsUserRecordedAudio() {
        return false;
    }


    @Override
    public Uri getGlitterBase() {
        return null;
    }

    @Override
    public Uri getGlitterShimmer() {
        return null;
    }

    @Override
    public Uri getGlitterHighlight() {
        return null;
    }

    public void setBleeds(int left, int top, int right, int bottom) {

    }

    /**
     * Reads in exactly the order writeObject writes; a field added to one method must sit at the
     * same position in the other. mContext and mScale are not restored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mRandom = new Random();
        mClientId = in.readUTF();
        mProductNumber = in.readLong();
        // Four floats per rect in left, top, right, bottom order: product size, then the
        // signature, message and photo picker rects.
        float left = in.readFloat();
        float top = in.readFloat();
        float right = in.readFloat();
        float bottom = in.readFloat();
        mProductSize = new RectF(left, top, right, bottom);

        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();

        mSignatureRect = new RectF(left, top, right, bottom);

        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        mMessageRect = new RectF(left, top, right, bottom);

        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        photoPickerRect = new RectF(left, top, right, bottom);

        // Must be cast to the same types in the same order writeObject wrote them.
        mSignature = (PathContainer) in.readObject();
        mMessage = (TextElement) in.readObject();
        mImagePicker = (ImageSource) in.readObject();

        mContentId = in.readLong();
        mDefaultFont = in.readUTF();
        mDefaultColor = in.readUTF();
        mDefaultFontSize = in.readFloat();
        // Rebuilt rather than read, so nothing is consumed from the stream here.
        mPages = createPages();

        mMainSvgTemplate = in.readUTF();
        mHasGlitter = in.readBoolean();
        mHasFoil = in.readBoolean();
    }

    /**
     * writeUTF throws NullPointerException on null, so the client id, default font, default color
     * and SVG template must be set, and all four rects must be non-null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(getClientId());
        out.writeLong(mProductNumber);

        RectF sizeRect = getProductSize();

        out.writeFloat(sizeRect.left);
        out.writeFloat(sizeRect.top);
        out.writeFloat(sizeRect.right);
        out.writeFloat(sizeRect.bottom);

        out.writeFloat(mSignatureRect.left);
        out.writeFloat(mSignatureRect.top);
        out.writeFloat(mSignatureRect.right);
        out.writeFloat(mSignatureRect.bottom);

        out.writeFloat(mMessageRect.left);
        out.writeFloat(mMessageRect.top);
        out.writeFloat(mMessageRect.right);
        out.writeFloat(mMessageRect.bottom);

        out.writeFloat(photoPickerRect.left);
        out.writeFloat(photoPickerRect.top);
        out.writeFloat(photoPickerRect.right);
        out.writeFloat(photoPickerRect.bottom);

        out.writeObject(mSignature);
        out.writeObject(mMessage);
        out.writeObject(mImagePicker);

        out.writeLong(mContentId);
        out.writeUTF(mDefaultFont);
        out.writeUTF(mDefaultColor);
        out.writeFloat(mDefaultFontSize);
        out.writeUTF(mMainSvgTemplate);
        out.writeBoolean(mHasGlitter);
        out.writeBoolean(mHasFoil);
    }

    public RenderableProduct copy() {
        return null;
    }

    /**
     * Page 1 draws only background image 0 with an identity matrix and offers nothing to edit.
     */
    public class CoverPage implements PageContext {

        @Override
        public int getPageNumber() {
            return 1;
        }

        @Override
        public RectF getProductSize() {
            return mProductSize;
        }

        @Override
        public boolean hasCustomizations() {
            return false;
        }

        @Override
        public void render(final EditCallbacks callbacks, final RectF editSize) {
            // Every page render calls prepare first, so mScale matches the current editSize.
            prepare(callbacks, editSize);
            final Matrix transform = new Matrix();
            callbacks.updateImageTransform(buildImageUri("background", 0),
                    transform);
            callbacks.reset();
        }
    }

    public class InsideLeftPage implements PageContext {

        @Override
        public int getPageNumber() {
            return 2;
        }

        @Override
        public RectF getProductSize() {
            return mProductSize;
        }

        @Override
        public boolean hasCustomizations() {
            // Customized once the picker holds a URI with non-empty text; a null picker counts as
            // not customized.
            return (mImagePicker != null && mImagePicker.getImageUri() != null &&
                    !"".equals(mImagePicker.getImageUri().toString()));
        }

        @Override
        public void render(final EditCallbacks callbacks, final RectF editSize) {
            // Unlike hasCustomizations, render dereferences mImagePicker, so setPhotoPickerRect
            // must have been called first.
            prepare(callbacks, editSize);
            // Background image
            callbacks.updateImageTransform(buildImageUri("background", 1),
                    new Matrix());
            if (mImagePicker.getImageUri() != null &&
                    !"".equals(mImagePicker.getImageUri().toString())) {
                // The user's transform is copied before scaling, so the picker's own matrix stays
                // in product units.
                final Matrix finalUserMatrix = new Matrix(mImagePicker.getImageTransform());
                GeometryUtils.scaleMatrix(finalUserMatrix, mScale);
                callbacks.renderImageDrawable(new RenderedImage(callbacks,
                                mImagePicker, mPages.get(Card.INSIDE_LEFT), editSize, mProductSize),
                        scaleRect(photoPickerRect, mScale),
                        mImagePicker.getImageDrawable(),
                        finalUserMatrix);
                // Foreground image
                callbacks.updateImageTransform(buildImageUri("foreground", 0),
                        new Matrix());
            } else {
                // Without a chosen image only the empty picker area is drawn in the scaled rect,
                // and no foreground is requested.
                callbacks.renderImage(new RenderedImage(callbacks,
                                mImagePicker, mPages.get(Card.INSIDE_LEFT), editSize, mProductSize),
                        scaleRect(photoPickerRect, mScale));
            }
            callbacks.reset();
        }
    }

    public class InsideRightPage implements PageContext {

        @Override
        public int getPageNumber() {
            return 3;
        }

        @Override
        public RectF getProductSize() {
            return mProductSize;
        }

        @Override
        public boolean hasCustomizations() {
            // True if the message has non-empty text or the signature has at least one path; null
            // elements count as empty.
            return (mMessage != null && mMessage.getText() != null && !"".equals(mMessage.getText())) ||
                    (mSignature != null && mSignature.getPaths().size() != 0);
        }

        @Override
        public void render(final EditCallbacks callbacks, final RectF editSize) {
            // mMessage and mSignature are dereferenced below, so setMessageDefaults and
            // setSignatureRect must have run.
            prepare(callbacks, editSize);

            // Background image
            callbacks.updateImageTransform(buildImageUri("background", 2), new Matrix());

            // Message
            if (mMessage.getText() != null && !"".equals(mMessage.getText())) {
                // The font size and line info scale with the page, e.g. size 24 at mScale 0.5 is
                // drawn at 12.
                callbacks.renderTextStyle(
                        new RenderedText(RenderableCard.this, callbacks, mMessage, editSize, mPages.get(Card.INSIDE_RIGHT)),
                        scaleRect(mMessageRect, mScale),
                        mMessage.getText(),
                        mMessage.getFont(),
                        mMessage.getColor(),
                        mMessage.getSize() * mScale,
                        mMessage.getTransform(),
                        LineInfo.scale(mMessage.getLineInfo(), mScale));
            } else {
                // An empty message still gets its scaled rect, so the empty text area is drawn.
                callbacks.renderText(new RenderedText(RenderableCard.this, callbacks, mMessage, editSize, mPages.get(Card.INSIDE_RIGHT)),
                        scaleRect(mMessageRect, mScale));
            }

            // Signature
            RenderedPaths signature = new RenderedPaths(RenderableCard.this, callbacks, mSignature, editSize, mPages.get(Card.INSIDE_RIGHT));
            // With no paths only the empty signature area is drawn; otherwise each stroke is drawn
            // separately, all sharing one RenderedPaths and the same scaled rect.
            if (mSignature.getPaths().size() == 0) {
                callbacks.renderPathContainer(signature,
                        scaleRect(mSignatureRect, mScale));
            } else {
                List<PathWrapper> allPaths = mSignature.getPaths();
                Matrix scaleMatrix = new Matrix();
                // Path coordinates are mapped by this matrix, while stroke width is multiplied
                // directly, e.g. width 4 at 0.5 draws 2.
                scaleMatrix.setScale(mScale, mScale);
                for (PathWrapper wrapper : allPaths) {
                    callbacks.renderPaths(signature, scaleRect(mSignatureRect, mScale),
                            new Path(wrapper.path),
                            wrapper.color,
                            wrapper.width * mScale,
                            scaleMatrix,
                            wrapper.getPathOperations());
                }
            }

            callbacks.reset();
        }
    }

    /**
     * Page 4, like the cover, draws only a background (image 3) and is never customized.
     */
    public class BackPage implements PageContext {

        @Override
        public int getPageNumber() {
            return 4;
        }

        @Override
        public RectF getProductSize() {
            return mProductSize;
        }

        @Override
        public boolean hasCustomizations() {
            return false;
        }

        @Override
        public void render(final EditCallbacks callbacks, final RectF editSize) {
            prepare(callbacks, editSize);
            final Matrix transform = new Matrix();
            callbacks.updateImageTransform(buildImageUri("background", 3),
                    transform);
            callbacks.reset();
        }
    }
}
