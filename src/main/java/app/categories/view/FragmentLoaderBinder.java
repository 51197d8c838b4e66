/*
 * Gives a CatalogFragment its CatalogLoader by writing the fragment's presenter field directly.
 */
package app.categories.view;

import agi.app.categories.CatalogFragment;

import app.categories.view.loader.CatalogLoader;

public final class FragmentLoaderBinder {

    public static void setLoader(CatalogFragment fragment, CatalogLoader loader) {
        fragment.presenter = loader;
    }
}
