package agi.product;

import android.content.Context;
import android.graphics.RectF;

import app.design.EditCallbacks;
import app.design.page.PageContext;

import java.io.Serializable;
import java.util.List;

/**
 * T lets an implementation name its own type. None of the methods declared here use it.
 */
public interface RenderableProduct<T extends RenderableProduct> extends Serializable {

    /**
     * Returns the main SVG template of the product.
     * @return The main SVG template for the product
     */
    public String getMainSvgTemplate();

    /**
     * Sets the context for the product.
     */
    public void setContext(final Context context);

    public PageContext getPage(int pageNumber);

    public List<PageContext> getPages();

    public void renderPage(int index, EditCallbacks callback, RectF bounds);

    public RectF getProductSize();

    public boolean hasGlitter();

    public boolean hasFoil();

    public boolean isModernProduct();
}
