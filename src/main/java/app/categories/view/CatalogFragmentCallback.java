/*
 * Contract for receiving a CatalogFragment through attachTo.
 */
package app.categories.view;

import agi.app.categories.CatalogFragment;

public interface CatalogFragmentCallback {
    void attachTo(CatalogFragment fragment);
}
