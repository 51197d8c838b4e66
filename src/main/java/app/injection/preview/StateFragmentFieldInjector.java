/*
 * Sets a StateFragment's dependencies by writing straight to its fields, with one static setter
 * per field.
 */
package app.injection.preview;

import app.catalog.presenter.ContentSource;
import app.entitlement.OwnedProductsLoader;

import com.callelin.displaypreview.StateFragment;

public final class StateFragmentFieldInjector {

    public static void injectCatalogLoader(StateFragment fragment, ContentSource catalogLoader) {
        fragment.previewLoader = catalogLoader;
    }

    public static void injectService(StateFragment fragment, OwnedProductsLoader service) {
        // The OwnedProductsLoader is stored in the fragment's analytics field.
        fragment.analytics = service;
    }

}
