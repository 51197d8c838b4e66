/*
 * Loads the catalog root or a given content item and reports to a CatalogListener.
 */
package app.categories.view.loader;

import agi.client.catalog.Content;

public interface CatalogLoader {
    void loadRoot(CatalogListener listener);

    void loadContent(Content content, CatalogListener listener);
}
