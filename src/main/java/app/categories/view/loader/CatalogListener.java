/*
 * Receives catalog load progress: onStart, then the built list of content views.
 */
package app.categories.view.loader;

import app.categories.list.ContentView;

import java.util.List;

public interface CatalogListener {
    void onStart();

    void onCatalogLoaded(List<ContentView> views);
}
