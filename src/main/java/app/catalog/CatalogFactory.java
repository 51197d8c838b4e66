/*
 * Process-wide holder for the factory that CatalogParser uses to create pages, app items,
 * sessions, sections, categories and products, and to get the tag group names that parseTags
 * keeps.
 */
package app.catalog;

import java.util.List;

public abstract class CatalogFactory {

    /**
     * Creates a ContentModelFactory on the first call, unless setInstance has already installed a
     * different factory.
     */
    public static CatalogFactory getInstance() {
        if (instance == null) {
            instance = new ContentModelFactory();
        }
        return instance;
    }
    public static void setInstance(CatalogFactory f) {
        instance = f;
    }

    public abstract Page createPage(String resourceName);
    public abstract AppItem createAppItem();
    public abstract Session createSession(final List<ContentDetails> categories,
                                          final List<ContentItem> products,
                                          final List<Page> pages);
    public abstract Section createSection(ContentDetails category, List<ContentDetails> children, List<ContentItem> products);
    public abstract ContentDetails createCategory();
    public abstract ContentItem createProduct();
    public abstract List<String> getTagNames();

    public static CatalogFactory instance = null;
}
