package agi.app.product;

import agi.product.RenderableProduct;
import agi.product.layout.Card;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import app.client.ClientConfig;
import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.FaceLayout;
import app.render3.GeometryUtils;
import app.design.page.PageContext;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderedProduct implemented as Pages provided by the server.
 */
public class PageImageRenderableCard implements RenderableCard {

    /**
     * Page in a RenderableCard, represented by a single image.
     */
    public class ProxyPage implements PageContext {
        /** Image to display */
        public final Uri imageUri;
        /** Page number of this instance */
        public final int pageNumber;

        /**
         * Create instance whose image is served through the proxy.
         * @param pageNumber position of the page.
         */
        public ProxyPage(int pageNumber) {
            // ProxyPage is an inner class. buildProxyUri reads the enclosing card's mContext,
            // mContentId and mClientId, so they must be set before any ProxyPage(int) is created.
            super();
            this.pageNumber = pageNumber;
            // The server image index is zero-based, so page 1 maps to 0 and page 4 to 3.
            this.imageUri = buildProxyUri("background", pageNumber - 1);
        }

        /**
         * Creates a proxy uri.
         * @param type image type, e.g. 'background'
         * @param index image index
         * @return {@link Uri} instance
         */
        public final Uri buildProxyUri(String type, int index) {
            // The application context must be a ClientConfig, otherwise this throws
            // ClassCastException.
            final ClientConfig clientConfig = (ClientConfig) mContext.getApplicationContext();
            // Values are inserted as given, without URL encoding, for example
            // ".../product/<content id>/background/0?client_id=<client id>".
            String address = clientConfig.getApiUrl();
            String urlString = String.format(address.endsWith("/") ? "%sproxy/imgag/product/%s/%s/%s?client_id=%s" : "%s/proxy/imgag/product/%s/%s/%s?client_id=%s",
                    address, mContentId, type, index, mClientId);
            return Uri.parse(urlString);
        }

        /**
         * Create instance from the given image.
         * @param pageNumber position of the page.
         * @param imageUri selected image
         */
        public ProxyPage(int pageNumber, Uri imageUri) {
            super();
            this.pageNumber = pageNumber;
            this.imageUri = imageUri;
        }

        @Override
        public int getPageNumber() {
            return this.pageNumber;
        }

        @Override
        public RectF getProductSize() {
            return mProductSize;
        }

        @Override
        public boolean hasCustomizations() {
            return false;
        }

        /**
         * Renders the page.
         * @param world {@link EditCallbacks} instance
         * @param bounds bounding rectangle
         */
        @Override
        public void render(EditCallbacks world, RectF bounds) {
            final RectF productSize = getProductSize();
            // The same factor is applied to all four edges, offsets included.
            final float scale = GeometryUtils.computeScale(bounds, productSize);
            world.setProductSize(new RectF(
                    productSize.left * scale,
                    productSize.top * scale,
                    productSize.right * scale,
                    productSize.bottom * scale));
            // An identity matrix draws the page image untransformed before the callbacks are
            // reset.
            world.updateImageTransform(this.imageUri, new Matrix());
            world.reset();
        }
    }

    /** Context used to build proxy URIs */
    public Context mContext;
    /** True if the PageImageRenderableCard includes a Foil page */
    public boolean mHasFoil = false;
    /** True if the PageImageRenderableCard includes a Glitter page */
    public boolean mHasGlitter = false;
    /** List of page objects */
    public final List<PageContext> mPages = new ArrayList<PageContext>();
    /** Product width and height */
    public final RectF mProductSize;
    /** Content id used in proxy URIs */
    public final long mContentId;
    /** Client id used in proxy URIs */
    public final String mClientId;
    
    /**
     * Creates the pages from the given images; two images fill the inside pages, four images fill all pages.
     * @param backgroundImages Uri path strings of the page images
     * @param context Context instance
     * @param productSize width and height of the product
     * @param contentId content id
     * @param clientId client id
     */
    public PageImageRenderableCard(
            List<String> backgroundImages,
            Context context,
            RectF productSize,
            long contentId,
            String clientId) {
        // These fields are assigned before the pages are built because ProxyPage(int) reads them.
        mContext = context;
        mProductSize = productSize;
        mContentId = contentId;
        mClientId = clientId;
        int size = backgroundImages.size();
        // Two images fill the inside pages 2 and 3, with pages 1 and 4 coming from the proxy. Four
        // images fill pages 1 to 4 in order. Any other count leaves no pages, and getPage then
        // throws for every number.
        if (size == 2) {
            mPages.add(new ProxyPage(1));
            mPages.add(new ProxyPage(2, Uri.parse(backgroundImages.get(0))));
            mPages.add(new ProxyPage(3, Uri.parse(backgroundImages.get(1))));
            mPages.add(new ProxyPage(4));
        } else if (size == 4) {
            mPages.add(new ProxyPage(1, Uri.parse(backgroundImages.get(0))));
            mPages.add(new ProxyPage(2, Uri.parse(backgroundImages.get(1))));
            mPages.add(new ProxyPage(3, Uri.parse(backgroundImages.get(2))));
            mPages.add(new ProxyPage(4, Uri.parse(backgroundImages.get(3))));
        }
    }

    /**
     * @return The Client Id associated with this product.
     */
    @Override
    public String getClientId() {
        return mClientId;
    }

    /**
     * @return The Content Id associated with this product.
     */
    @Override
    public long getContentId() {
        return mContentId;
    }

    /**
     * Return the page with the given number.
     * @param pageNumber page id number
     * @return {@link PageContext} instance associated with the given page id number.
     */
    @Override
    public PageContext getPage(int pageNumber) {
        // This is a linear search, and the first match wins when page numbers repeat.
        for (PageContext p : getPages()) {
            if (p.getPageNumber() == pageNumber) {
                return p;
            }
        }
        // A missing page throws instead of returning null.
        throw new IllegalArgumentException(String.format("Page %s does not exist", pageNumber));
    }

    @Override
    public List<PageContext> getPages() {
        return mPages;
    }

    /**
     * @return Width and height
     */
    @Override
    public RectF getProductSize() {
        return mProductSize;
    }

    @Override
    public List<PageContext> getSvgPages() {
        // This returns the same list as getPages.
        return getPages();
    }

    /**
     * @return true if the PageImageRenderableCard includes a Foil page
     */
    @Override
    public boolean hasFoil() {
        return mHasFoil;
    }

    /**
     * @return true if the PageImageRenderableCard includes a Glitter page
     */
    @Override
    public boolean hasGlitter() {
        return mHasGlitter;
    }

    @Override
    public void renderPage(int pageNumber, EditCallbacks world, RectF bounds) {
        getPage(pageNumber).render(world, bounds);
    }

    /**
     * Replaces the pages with pages for the given background images.
     * @param backgroundImages Uri path strings
     */
    public void setBackgroundImages(List<String> backgroundImages) {
        mPages.clear();
        int size = backgroundImages.size();
        if (size == 2) {
            mPages.add(new ProxyPage(1));
            mPages.add(new ProxyPage(2, Uri.parse(backgroundImages.get(0))));
            mPages.add(new ProxyPage(3, Uri.parse(backgroundImages.get(1))));
            mPages.add(new ProxyPage(4));
        } else if (size == 4) {
            mPages.add(new ProxyPage(1, Uri.parse(backgroundImages.get(0))));
            mPages.add(new ProxyPage(2, Uri.parse(backgroundImages.get(1))));
            mPages.add(new ProxyPage(3, Uri.parse(backgroundImages.get(2))));
            mPages.add(new ProxyPage(4, Uri.parse(backgroundImages.get(3))));
        }
    }

    /**
     * Provides a context to enable the PageImageRenderableCard to operate.
     * @param context Context instance
     */
    @Override
    public void setContext(Context context) {
        // Only later buildProxyUri calls see the new context. Existing pages keep the URIs built
        // when they were created.
        mContext = context;
    }

    /**
     * Set HasFoil flag.
     * @param hasFoil true if the PageImageRenderableCard has a Foil page.
     */
    @Override
    public void setHasFoil(boolean hasFoil) {
        mHasFoil = hasFoil;
    }

    /**
     * Set HasGlitter flag.
     * @param hasGlitter true if the PageImageRenderableCard has a Glitter page.
     */
    @Override
    public void setHasGlitter(boolean hasGlitter) {
        mHasGlitter = hasGlitter;
    }
    
    /**
     * Callers must handle the null result.
     */
    public RenderableProduct copy() {
        // PageImageRenderableCard does not support Copy
        return null;
    }

    public PageContext getPage(Card card) {
        return null;
    }

    public void setBleeds(int top, int right, int bottom, int left) {
    }

    @Override
    public float getScale(int pageIndex) {
        // This returns 0 for every page index.
        return 0;
    }

    @Override
    public List<Uri> getImageUri() {
        return null;
    }

    public boolean hasCustomizations() {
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

    public String getDefaultColor() {
        return null;
    }

    @Override
    public boolean allowsUserRecordedAudio() {
        return false;
    }

    @Override
    public Uri getAudioAssetUri() {
        return null;
    }

    @Override
    public void setCoverType(String coverType) {
    }

    @Override
    public String getMainSvgTemplate() {
        return null;
    }

    @Override
    public FaceLayout getYaketyYak() {
        return null;
    }

    @Override
    public int getLeftBleed() {
       return 0;
    }

    @Override
    public int getRightBleed() {
        return 0;
    }

    @Override
    public int getTopBleed() {
        return 0;
    }

    @Override
    public int getBottomBleed() {
        return 0;
    }

    public void setMainSvgTemplate(String mainSvgTemplate) {
    }

    @Override
    public boolean isModernProduct() {
        return false;
    }

    @Override
    public AnimatedImage getLocomotion() {
        return null;
    }

    @Override
    public RectF getLocomotionRect() {
        return null;
    }
}
