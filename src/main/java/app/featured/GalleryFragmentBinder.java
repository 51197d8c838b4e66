/*
 * Static helpers that write a catalog source and a products loader directly into fields of a given
 * GalleryFragment.
 */
package app.featured;

import app.catalog.presenter.ContentSource;
import app.entitlement.OwnedProductsLoader;

import com.callelin.carousel.GalleryFragment;

public final class GalleryFragmentBinder {

    public static void setState(GalleryFragment instance, ContentSource catalog) {
        instance.catalog = catalog;
    }

    public static void setDataSource(GalleryFragment instance, OwnedProductsLoader productsLoader) {
        instance.catalogLoader = productsLoader;
    }
}
