package agi.app.product;

import agi.product.RenderableProduct;

import android.graphics.RectF;
import android.net.Uri;

import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.FaceLayout;
import app.design.page.PageContext;

import java.util.List;

/**
 * A product with one or more Card pages.
 */
public interface RenderableCard extends RenderableProduct {

    /**
     * FrontOfCard, InsideLeft, InsideRight and Back use the page numbers 1 to 4 that
     * PageImageRenderableCard creates. InsideOfCard's value is not one of them, so getPage with it
     * throws there.
     */
    public static enum Side {
        FrontOfCard(1), InsideOfCard(23), InsideLeft(2), InsideRight(3), Back(4);
        
        public final int pageIndex;
        
        Side(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Get list of pages.
     * @return list of pages
     */
    @Override
    public List<PageContext> getPages();

    /**
     * Get product size.
     * @return {@link RectF} product size
     */
    @Override
    public RectF getProductSize();

    /**
     * Get image-based pages.
     * @return list of {@link PageContext} instances
     */
    public List<PageContext> getSvgPages();

    /* (non-Javadoc)
     * @see agi.product.RenderableProduct#hasFoil()
     */
    @Override
    public boolean hasFoil();

    /* (non-Javadoc)
     * @see agi.product.RenderableProduct#hasGlitter()
     */
    @Override
    public boolean hasGlitter();

    /**
     * Render a page.
     * @param pageNumber number of page to render
     * @param callbacks {@link EditCallbacks} instance
     * @param productSize {@link RectF} dimensions of the page to render
     */
    @Override
    public void renderPage(int pageNumber, EditCallbacks callbacks, RectF productSize);

    /**
     * Set has foil flag.
     * @param hasFoil true if this product has a foil page
     */
    public void setHasFoil(boolean hasFoil);

    /**
     * Set has glitter flag.
     * @param hasGlitter true if this product has a glitter page
     */
    public void setHasGlitter(boolean hasGlitter);

    /* (non-Javadoc)
     * @see agi.product.RenderableProduct#isModernProduct()
     */
    @Override
    public boolean isModernProduct();
    
    boolean allowsUserRecordedAudio();

    Uri getAudioAssetUri();

    AnimatedImage getLocomotion();

    RectF getLocomotionRect();

    /**
     * Set cover type.
     * @param coverType cover type
     */
    void setCoverType(String coverType);

    /**
     * PageImageRenderableCard returns 0 for all four bleeds and ignores setBleeds.
     */
    int getLeftBleed();

    int getRightBleed();

    int getTopBleed();

    int getBottomBleed();
    
    /**
     * PageImageRenderableCard returns 0 for every page.
     */
    float getScale(int pageIndex);
    
    Uri getGlitterBase();
    
    Uri getGlitterHighlight();
    
    Uri getGlitterShimmer();
    
    FaceLayout getYaketyYak();

    /**
     * PageImageRenderableCard returns null here, so callers must handle a missing list.
     */
    List<Uri> getImageUri();

    String getClientId();

    long getContentId();
}
