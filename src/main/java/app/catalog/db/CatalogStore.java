/*
 * Saves a catalog held in a Session (categories, products and cartridge pages) into SQLite tables,
 * and reads the catalog roots back. Each save method first asks the reader for a matching stored
 * object. If one exists it copies that row id onto the caller's object and writes only the changed
 * columns; otherwise it inserts a new row and records the new id on the object, so later link rows
 * can point at it. Category, product and marketing-product objects also get a shared "content"
 * row, whose id keys their asset, attribute and tag rows. Child collections are compared with what
 * is stored: unchanged keys are left alone, and changed keys are deleted and rewritten with a
 * sequence taken from list order. Failure is reported as false or -1 rather than by throwing.
 */
package app.catalog.db;

import agi.client.catalog.Content;
import agi.util.Environment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.catalog.AppItem;
import app.catalog.CatalogFactory;
import app.catalog.ContentDetails;
import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Section;
import app.catalog.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * None of these methods opens a transaction. A false return partway through therefore leaves the
 * writes made before it in place. Inserts use CONFLICT_ROLLBACK, which in SQLite rolls back an
 * enclosing transaction on a constraint conflict and otherwise acts like ABORT for the statement.
 */
public class CatalogStore {
    /**
     * The same handle is passed to the reader, so lookups and writes see the same data.
     */
    public final SQLiteDatabase database;

    /**
     * Used for every lookup. Its resolve* methods decide whether a save becomes an update or an
     * insert.
     */
    public final CatalogRepository2 reader;

    public CatalogStore(SQLiteDatabase database) {
        this.database = database;
        reader = new CatalogRepository2(database);
    }

    /**
     * @return new cartridge root id. 0 if no saving needed, -1 if failed.
     */
    public final long saveCartridgeRoot(Session session, long cartridgeRootId) {
        Page cartridgeRoot;
        // A nonzero id reloads the stored root page. Zero builds a fresh placeholder page named
        // ROOT with an empty URL.
        if (cartridgeRootId != 0) {
            String[] args = { String.valueOf(cartridgeRootId) };
            cartridgeRoot = reader.findCartridge("id = ?", args);
        } else {
            CatalogFactory factory = CatalogFactory.getInstance();
            cartridgeRoot = factory.createPage("");
            cartridgeRoot.setName("ROOT");
            cartridgeRoot.setUrl("");
        }
        // The session is attached before the early return below, so even an unsaved root carries
        // it.
        cartridgeRoot.setSession(session);

        // Returns 0 only when there is no existing root and no page to store. An existing root is
        // saved even when the session has no pages.
        if ((session.getPages() == null || session.getPages().size() <= 0) && cartridgeRootId == 0) {
            return 0;
        }

        // When pages are null, the cartridges loaded with the stored root are left as they are.
        if (session.getPages() != null) {
            Map<String, List<Page>> cartridges = new HashMap<>();
            // Pages go under the key "main-section", which is the key loadCatalog reads back from
            // loadSubCartridges.
            cartridges.put("main-section", session.getPages());
            cartridgeRoot.setCartridges(cartridges);
        }

        // saveCartridge sets the root's row id and then writes its context and sub-cartridge
        // links, which saves each session page recursively.
        if (!saveCartridge(cartridgeRoot)) {
            return -1;
        }

        // This is either the matched stored row id or the id from the new insert.
        return cartridgeRoot.getRowId();
    }

    /**
     * @return new category root id. 0 if no saving needed. -1 if failed.
     */
    public final long saveCategoryRoot(Session session, long categoryRootId) {
        ContentDetails categoryRoot;
        if (categoryRootId != 0) {
            String[] args = { String.valueOf(categoryRootId) };
            categoryRoot = reader.findCategory("id = ?", args);
        } else {
            // Placeholder root for a first save. Its subtitle "/" is the value saveSubCategories
            // compares with the stored navigation column.
            categoryRoot = CatalogFactory.getInstance().createCategory();
            // for creating root
            categoryRoot.setTitle("ROOT");
            categoryRoot.setUrl("");
            categoryRoot.setImageUrl("");
            categoryRoot.setTitle3("");
            categoryRoot.setSubtitle("/");
        }

        List<ContentDetails> categories = session.getCategories();
        List<ContentItem> products = session.getProducts();
        // The existence test uses the loaded or created object's row id, not the argument, so a
        // root that already has a row is rewritten even when the session is empty.
        if ((categories == null || categories.size() <= 0) &&
                (products == null || products.size() <= 0) &&
                categoryRoot.getRowId() <= 0) {
            return 0;
        }

        // Wrapping the root in a Section makes saveCategory also write the subcategory links and
        // product links for the session's lists.
        Section newSection = CatalogFactory.getInstance()
                .createSection(categoryRoot, categories, products);

        if (!saveCategory(newSection)) {
            return -1;
        }

        return newSection.getRowId();
    }

    /**
     * Writes only the columns that differ between the two pages, keyed by newPage's row id.
     * Returns true when a row was updated or when no column differed.
     */
    public final boolean updateCartridge(Page newPage, Page oldPage) {
        int affectedRows = 0;

        // A null or empty diff means no column changed, so no UPDATE is issued.
        ContentValues values = CatalogValues.buildTemplateUpdate(newPage, oldPage);
        if (values != null && values.size() > 0) {
            String[] args = { String.valueOf(newPage.getRowId()) };

            affectedRows = database
                    .update("cartridge",
                            values,
                            "id = ?",
                            args);
        }

        // For example, a diff of two columns that updates 1 row returns true. If no row has that
        // id, 0 rows change and the method returns false. An empty diff returns true.
        return values == null || values.size() <= 0 || affectedRows > 0;
    }

    public final boolean updateMarketingProduct(AppItem newProduct, AppItem oldProduct) {
        // The shared content row is updated first. The return value reflects only the
        // marketing_product table.
        updateContent(newProduct, oldProduct);

        int affectedRows = 0;

        ContentValues values = CatalogValues.buildPageUpdate(newProduct, oldProduct);
        // The row is keyed by the content row id copied onto newProduct by saveMarketingProduct.
        if (values.size() > 0) {
            String[] args = { String.valueOf(newProduct.getRowId()) };
            affectedRows = database
                    .update("marketing_product",
                            values,
                            "id = ?",
                            args);
        }

        // Nothing to update counts as success.
        return values.size() <= 0 || affectedRows > 0;
    }

    public final boolean updateCategory(ContentDetails newCategory, ContentDetails oldCategory) {
        // The content row goes first. As in updateMarketingProduct, only the category table's
        // update decides success.
        updateContent(newCategory, oldCategory);

        int affectedRows = 0;

        ContentValues values = CatalogValues.buildCategoryUpdate(newCategory, oldCategory);
        // The category row id equals its content row id, because insertCategory puts that id
        // explicitly.
        if (values.size() > 0) {
            String[] args = { String.valueOf(newCategory.getRowId()) };
            affectedRows = database
                    .update("category",
                            values,
                            "id = ?",
                            args);
        }

        return values.size() <= 0 || affectedRows > 0;
    }

    public final boolean updateProduct(ContentItem newProduct, ContentItem oldProduct) {
        // The content row goes first, then only the product columns that changed.
        updateContent(newProduct, oldProduct);

        int affectedRows = 0;

        ContentValues values = CatalogValues.buildItemUpdate(newProduct, oldProduct);
        // Keyed by the row id that saveProduct copied from the resolved stored product.
        if (values.size() > 0) {
            String[] args = { String.valueOf(newProduct.getRowId()) };
            affectedRows = database
                    .update("product",
                            values,
                            "id = ?",
                            args);
        }

        return values.size() <= 0 || affectedRows > 0;
    }

    /**
     * Unlike the table-specific updates, an empty diff here returns false, because true needs at
     * least one affected row. The callers in this class do not use the result.
     */
    public final boolean updateContent(Content newContent, Content oldContent) {
        int affectedRows = 0;

        ContentValues values = CatalogValues.buildContentUpdate(newContent, oldContent);

        if (values.size() > 0) {
            String[] args = { String.valueOf(newContent.getRowId()) };

            affectedRows = database
                    .update("content",
                            values,
                            "id = ?",
                            args);
        }

        return affectedRows > 0;
    }

    public final boolean saveContentAssets(Map<String, List<String>> assets,
                                      long rowId) {

        // The reader returns a map keyed by content row id. Only this row's entry is used, and it
        // is null when the row has no assets.
        Map<Long, Map<String, List<String>>> existingTags = reader.loadAssets(rowId);
        Map<String, List<String>> existingAssets = existingTags.get(rowId);

        // Map equality compares category names and list order, so reordering the URLs within one
        // category counts as a change.
        if (assets.equals(existingAssets)) {
            return true;
        }

        Map<String, List<String>> oldAssets = existingAssets;
        Map<String, List<String>> newAssets = new HashMap<>(assets);
        List<String> categoriesToDelete = new ArrayList<>();
        // A stored category whose list differs, or which is missing from the new map, is marked
        // for deletion. A matching one is dropped from newAssets so it is not rewritten. Example:
        // stored {a:[x], b:[y]} and new {a:[x], c:[z]} deletes b, keeps a, and inserts c.
        if (oldAssets != null) {
            Set<Map.Entry<String, List<String>>> entry = oldAssets.entrySet();
            for (Map.Entry<String, List<String>> newEntry : entry) {
                String category = newEntry.getKey();
                if (!newEntry.getValue().equals(assets.get(category))) {
                    categoriesToDelete.add(category);
                } else {
                    newAssets.remove(category);
                }
            }
        }

        // A whole category is deleted, and its new list (if any) is reinserted below.
        for (String category : categoriesToDelete) {
            String clause = "content_id = ? AND category = ?";
            String[] args = { String.valueOf(rowId), category };
            int rows = database.delete("content_asset", clause, args);
            // Each category here came from the stored rows, so a delete that removes nothing is
            // reported as failure.
            if (rows == 0) {
                return false;
            }
        }

        List<String> categories = new ArrayList<>(newAssets.keySet());
        // Sorting fixes the insert order regardless of HashMap iteration order.
        Collections.sort(categories);

        for (String category : categories) {
            List<String> assetList = newAssets.get(category);

            for (int i = 0; i < assetList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("content_id", rowId);
                values.put("category", category);
                // The sequence is the URL's index in its list, which preserves the list's order in
                // storage.
                values.put("sequence", i);
                values.put("url", assetList.get(i));
                long assetId = database.insertWithOnConflict("content_asset",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_ROLLBACK);
                // The insert returns -1 on error. Any id below 1 is treated as failure and stops
                // the save.
                if (assetId < 1) {
                    return false;
                }
            }
        }

        return true;
    }

    public final boolean saveContentAttributes(Map<String, String> attributes,
                                          long rowId) {

        // Works like saveContentAssets, but with one row per key holding a single string value.
        Map<Long, Map<String, String>> existingTags = reader.loadAttributes(rowId);
        Map<String, String> existingAttributes = existingTags.get(rowId);

        if (attributes.equals(existingAttributes)) {
            return true;
        }

        Map<String, String> oldAttributes = existingAttributes;
        Map<String, String> newAttributes = new HashMap<>(attributes);
        List<String> attributesToDelete = new ArrayList<>();
        if (oldAttributes != null) {
            Set<Map.Entry<String, String>> entry = oldAttributes.entrySet();
            for (Map.Entry<String, String> newEntry : entry) {
                String key = newEntry.getKey();
                // A key whose value changed, or which is absent from the new map, is deleted. An
                // equal pair is left stored and skipped on insert.
                if (!newEntry.getValue().equals(attributes.get(key))) {
                    attributesToDelete.add(key);
                } else {
                    newAttributes.remove(key);
                }
            }
        }

        for (String key : attributesToDelete) {
            String clause = "content_id = ? AND key = ?";
            String[] args = { String.valueOf(rowId), key };
            int rows = database.delete("content_attributelist",
                    clause,
                    args);
            // A key read from storage that deletes no rows is reported as failure.
            if (rows == 0) {
                return false;
            }
        }

        // Attribute rows have no sequence column, so they are inserted in HashMap iteration order.
        Set<Map.Entry<String, String>> entries = newAttributes.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            ContentValues values = new ContentValues();
            values.put("content_id", rowId);
            values.put("key", entry.getKey());
            values.put("value", entry.getValue());
            long assetId = database.insertWithOnConflict("content_attributelist",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if (assetId < 1) {
                return false;
            }
        }

        return true;
    }

    public final boolean saveCartridgeContext(Map<String, Object> context, long cartridgeId) {
        // The loaded form holds only strings or lists of strings. A Content reference appears as
        // its row id string.
        Map<String, Object> originalContext = loadCartridgeContext(cartridgeId);

        // A null or empty context with nothing stored needs no writes.
        if ((context == null || context.size() == 0) && originalContext.size() == 0) {
            return true;
        }
        if (context == null) {
            context = new HashMap<>();
        }

        // copyContextValue saves each Content value and replaces it with its row id string, giving
        // the copy the same shape as the loaded map. Other scalars are kept as they are, so only
        // String values can match loaded strings.
        Map<String, Object> originalContextCopy = new HashMap<>();
        for (Map.Entry<String, Object> entry : context.entrySet()) {
            Object value = copyContextValue(entry.getValue());
            originalContextCopy.put(entry.getKey(), value);
        }

        // Content values have already been saved at this point, even when the context turns out
        // unchanged.
        if (originalContextCopy.equals(originalContext)) {
            return true;
        }

        // newItems starts from the original context, not the copy. Inserts below therefore still
        // receive Content objects, and insertContextItem stores their content_id.
        Map<String, Object> newItems = new HashMap<>(context);
        List<String> keysToDelete = new ArrayList<>();
        for (Map.Entry<String, Object> entry : originalContext.entrySet()) {
            // Stored keys whose value differs from the copy, or that are missing from it, are
            // deleted. Equal keys are removed from newItems.
            if (!entry.getValue().equals(originalContextCopy.get(entry.getKey()))) {
                keysToDelete.add(entry.getKey());
            } else {
                newItems.remove(entry.getKey());
            }
        }

        // Deleting by key removes a scalar row or every element row of a list.
        for (String key : keysToDelete) {
            String[] args = {
                    String.valueOf(cartridgeId),
                    key
            };
            int rows = database.delete("cartridge_context_item",
                    "cartridge_id = ? AND item_key = ?",
                    args);
            if (rows == 0) {
                return false;
            }
        }

        for (Map.Entry<String, Object> entry : newItems.entrySet()) {
            // A list becomes one row per element with sequence 0, 1, 2 and so on. A scalar gets
            // sequence -1, which loadCartridgeContext uses to tell the two apart. Example:
            // {"ids":[a,b], "mode":"x"} gives rows (ids,0,a), (ids,1,b) and (mode,-1,x).
            if (entry.getValue() instanceof List) {
                List list = (List) entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (!insertContextItem(list.get(i),
                            entry.getKey(),
                            i,
                            cartridgeId)) {
                        return false;
                    }
                }
            } else {
                if (!insertContextItem(entry.getValue(),
                        entry.getKey(),
                        -1,
                        cartridgeId)) {
                    return false;
                }
            }
        }

        return true;
    }

    public final boolean insertContextItem(Object value, String key, int sequence, long cartridgeId) {
        boolean success = true;

        ContentValues values = new ContentValues();

        values.put("cartridge_id", cartridgeId);
        values.put("item_key", key);
        values.put("sequence", sequence);

        // A Content value is stored only by its content_id, and item_value stays unset. Any other
        // value is stored as String.valueOf, so null becomes the text "null".
        if (value instanceof Content) {
            values.put("content_id",
                    ((Content)value).getRowId());
        } else {
            values.put("item_value",
                    String.valueOf(value));
        }

        long rowId = database.insertWithOnConflict("cartridge_context_item",
                null,
                values,
                SQLiteDatabase.CONFLICT_ROLLBACK);
        // The insert returns the new row id, or -1 on failure.
        if (rowId <= 0) {
            success = false;
        }

        return success;
    }

    public final boolean saveCategoryProducts(List<ContentItem> products, long categoryId) {
        List<String> existingIds = new ArrayList<>();
        String[] columns = { "content_id" };
        // Reads the category's current product links in stored sequence order.
        String selection = "category_product.category_id = ?";
        String[] args = { String.valueOf(categoryId) };
        String table =
                "product INNER JOIN category_product ON product.id = category_product.product_id";
        String sortBy = "sequence";
        Cursor cursor = database.query(table, columns, selection, args, null, null, sortBy);
        if (cursor.moveToFirst()) {
            do {
                // These stored values are compared below, in list order, with each product's
                // getId().
                existingIds.add(cursor.getString(cursor
                        .getColumnIndex("content_id")));
            } while (cursor.moveToNext());
        }

        List<String> newIds = new ArrayList<>();
        List<Long> newRowIds = new ArrayList<>();
        // Every product is saved, with its row, assets, attributes and tags, before the links are
        // compared. Product rows are therefore refreshed even when the links stay the same. The
        // first failed save stops the method.
        for (ContentItem product : products) {
            if (!saveProduct(product)) {
                return false;
            }
            newIds.add(product.getId());
            newRowIds.add(product.getRowId());
        }

        // Equal lists in the same order mean the link rows already match.
        if (newIds.equals(existingIds)) {
            return true;
        }

        String[] deleteArgs = { String.valueOf(categoryId) };
        // All links for the category are deleted and rewritten. The delete count is not checked,
        // because the category may have had no links.
        database.delete("category_product",
                "category_id = ?",
                deleteArgs);

        for (int i = 0; i < newRowIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("category_id", categoryId);
            values.put("product_id", newRowIds.get(i));
            // The sequence is the product's index in the list, so loading by sequence restores
            // this order.
            values.put("sequence", i);
            long result = database.insertWithOnConflict("category_product",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if (result < 0) {
                return false;
            }
        }

        return true;
    }

    public final boolean saveSubCartridges(Map<String, List<Page>> subCartridges, long cartridgeId) {
        Map<String, List<String>> existingSubCartridges = new HashMap<>();
        // Each stored sub-cartridge is reduced to a "name:template:location" fingerprint, grouped
        // by key and ordered by key then sequence.
        String[] columns = {
                "name",
                "template",
                "location",
                "sub_cartridge_key"
        };
        String selection = "cartridge_subcartridge.parent_cartridge_id = ?";
        String[] args = { String.valueOf(cartridgeId) };
        String table =
                "cartridge INNER JOIN cartridge_subcartridge ON cartridge.id = cartridge_subcartridge.sub_cartridge_id";
        String sortBy = "sub_cartridge_key, sequence";
        Cursor cursor = database.query(table, columns, selection, args, null, null, sortBy);
        if (cursor.moveToFirst()) {
            do {
                String sectionKey = cursor.getString(cursor
                        .getColumnIndex("sub_cartridge_key"));
                String pageInfo = String.format("%s:%s:%s",
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("template")),
                        cursor.getString(cursor.getColumnIndex("location")));
                List<String> pages = existingSubCartridges.get(sectionKey);
                if (pages == null) {
                    pages = new ArrayList<>();
                    existingSubCartridges.put(sectionKey, pages);
                }
                pages.add(pageInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Map<String, List<String>> newSubCartridges = new HashMap();
        for (Map.Entry<String, List<Page>> entry : subCartridges.entrySet()) {
            List<String> pages = new ArrayList<>();
            newSubCartridges.put(entry.getKey(), pages);
            for (Page page : entry.getValue()) {
                // New fingerprints put page.getUrl() in the third slot, where stored ones use the
                // location column. Example: name Home, template grid, URL /home gives
                // "Home:grid:/home".
                String pageInfo = String.format("%s:%s:%s",
                        page.getName(), page.getTemplate(), page.getUrl());
                pages.add(pageInfo);
            }
        }

        // Nothing is stored and nothing is given, so no writes are needed.
        if (existingSubCartridges.size() == 0 && newSubCartridges.size() == 0) {
            return true;
        }

        // When the structure is unchanged, each page is still saved so its own columns, context
        // and children get updated. The link rows are left as they are.
        if (existingSubCartridges.equals(newSubCartridges)) {
            Set<Map.Entry<String, List<Page>>> entries = subCartridges.entrySet();
            for (Map.Entry<String, List<Page>> entry : entries) {
                for (Page page : entry.getValue()) {
                    saveCartridge(page);
                }
            }
            return true;
        }

        // Starts from every new key. Keys whose fingerprints match the stored ones are removed
        // below, so only changed or new keys get links.
        Map<String, List<Page>> updatingSubCartridges = new HashMap<>(subCartridges);
        List<String> keysToDelete = new ArrayList<>();
        Set<String> sectionKeys = existingSubCartridges.keySet();
        for (String key : sectionKeys) {
            // Here newPages holds the stored fingerprints and oldPages the incoming ones. A stored
            // key missing from the new map compares unequal and is deleted.
            List<String> newPages = existingSubCartridges.get(key);
            List<String> oldPages = newSubCartridges.get(key);
            if (!newPages.equals(oldPages)) {
                keysToDelete.add(key);
            } else {
                updatingSubCartridges.remove(key);
            }
        }

        for (String key : keysToDelete) {
            String[] deleteArgs = {
                    String.valueOf(cartridgeId),
                    key
            };

            int rows = database.delete("cartridge_subcartridge",
                    "parent_cartridge_id = ? AND sub_cartridge_key = ?",
                    deleteArgs);
            // The key came from stored rows, so a delete that removes nothing is reported as
            // failure.
            if (rows == 0) {
                return false;
            }
        }

        Set<Map.Entry<String, List<Page>>> entries = updatingSubCartridges.entrySet();
        for (Map.Entry<String, List<Page>> entry : entries) {
            String sectionKey = entry.getKey();
            List<Page> pageList = entry.getValue();
            for (int i = 0; i < pageList.size(); i++) {
                Page page = pageList.get(i);

                // The page must be saved first, because the link row needs its row id. This also
                // saves the page's own sub-cartridges recursively.
                if (!saveCartridge(page)) {
                    return false;
                }

                ContentValues values = new ContentValues();

                values.put("parent_cartridge_id", cartridgeId);
                values.put("sub_cartridge_id", page.getRowId());
                values.put("sub_cartridge_key", sectionKey);
                // The sequence is the page's index within its key's list, matching the sort used
                // when reading.
                values.put("sequence", i);

                long rowId =
                        database.insertWithOnConflict("cartridge_subcartridge",
                                null,
                                values,
                                SQLiteDatabase.CONFLICT_ROLLBACK);
                if (rowId < 1) {
                    return false;
                }
            }
        }

        return true;
    }

    public final boolean saveSubCategories(List<ContentDetails> subCategories, long categoryId) {
        // Stored navigation values of current subcategories, in sequence order.
        List<String> existingUrls = new ArrayList<>();
        String[] columns = { "navigation" };
        String selection = "category_subcategory.parent_category_id = ?";
        String[] args = { String.valueOf(categoryId) };
        String table = "category INNER JOIN category_subcategory"
                + " ON category.id = category_subcategory.sub_category_id";
        String sortBy = "sequence";
        Cursor cursor = database.query(table, columns, selection, args, null, null, sortBy);
        if (cursor.moveToFirst()) {
            do {
                existingUrls.add(cursor.getString(cursor
                        .getColumnIndex("navigation")));
            } while (cursor.moveToNext());
        }

        boolean success = true;

        // A null or empty list removes every subcategory link for this category.
        if (subCategories != null && subCategories.size() != 0) {
            List<String> newUrls = new ArrayList<>();
            List<Long> newRowIds = new ArrayList<>();
            for (ContentDetails subCategory : subCategories) {
                // Each subcategory is saved before the comparison. A Section saves its own
                // children and products recursively.
                if (!saveCategory(subCategory)) {
                    return false;
                }
                // The subtitle is the value compared with the stored navigation column.
                newUrls.add(subCategory.getSubtitle());
                newRowIds.add(subCategory.getRowId());
            }

            // Skip rewriting the links when the subcategories are unchanged.
            if (newUrls.equals(existingUrls)) {
                return true;
            }

            // Links are rewritten in full, with the sequence taken from the list index.
            args = new String[] { String.valueOf(categoryId) };
            database.delete("category_subcategory",
                    "parent_category_id = ?",
                    args);

            for (int i = 0; i < newRowIds.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("parent_category_id", categoryId);
                values.put("sub_category_id", newRowIds.get(i));
                values.put("sequence", i);
                long result = database.insertWithOnConflict(
                        "category_subcategory",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_ROLLBACK);
                // The method stops at the first failed insert. Links inserted before it remain.
                if (result < 0) {
                    success = false;
                    break;
                }
            }

        } else {
            args = new String[] { String.valueOf(categoryId) };
            database.delete("category_subcategory",
                    "parent_category_id = ?",
                    args);
        }

        return success;
    }

    public final boolean saveContentTags(Map<String, List<String>> tags, long rowId) {

        // Works like saveContentAssets, but each key's whole list is stored in one row.
        Map<Long, Map<String, List<String>>> existingTags = reader.loadTags(rowId);
        Map<String, List<String>> existingTagList = existingTags.get(rowId);

        if (tags.equals(existingTagList)) {
            return true;
        }

        Map<String, List<String>> oldTagList = existingTagList;
        Map<String, List<String>> newTags = new HashMap<>(tags);
        List<String> keysToDelete = new ArrayList<>();
        if (oldTagList != null) {
            Set<Map.Entry<String, List<String>>> entry = oldTagList.entrySet();
            for (Map.Entry<String, List<String>> newEntry : entry) {
                String key = newEntry.getKey();
                List<String> newValue = tags.get(key);
                // A key with a different list, or one missing from the new map, is deleted. An
                // equal key is neither deleted nor reinserted.
                if (!newEntry.getValue().equals(newValue)) {
                    keysToDelete.add(key);
                } else {
                    newTags.remove(key);
                }
            }
        }

        for (String key : keysToDelete) {
            String clause = "content_id = ? AND key = ?";
            String[] args = { String.valueOf(rowId), key };
            int rows = database.delete("content_taglist", clause, args);
            if (rows == 0) {
                return false;
            }
        }

        List<String> tagKeys = new ArrayList<>(newTags.keySet());
        // Sorting gives a fixed insert order. The sequence counts only the keys being inserted, so
        // if "color" is unchanged and only "size" is new, size gets sequence 0.
        Collections.sort(tagKeys);

        for (int i = 0; i < tagKeys.size(); i++) {
            String key = tagKeys.get(i);
            List<String> tagValues = newTags.get(key);
            // The list is joined with "||" into one column. Example: {"color":["red","blue"]} is
            // stored as key color with tags "red||blue".
            String tagText = TextUtils.join("||", tagValues);

            ContentValues values = new ContentValues();
            values.put("content_id", rowId);
            values.put("key", key);
            values.put("sequence", i);
            values.put("tags", tagText);

            long tagId = database.insertWithOnConflict("content_taglist",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if (tagId < 1) {
                return false;
            }
        }

        return true;
    }

    public final String buildCatalogSelection(String previewDate) {
        StringBuilder builder = new StringBuilder();
        // The placeholders must line up with buildCatalogArgs, which uses the same isEmpty test to
        // decide whether to add the preview date argument.
        builder.append("client_id = ? AND environment = ?");

        // With an empty or null preview date there is no preview_date filter at all, so the query
        // matches on client and environment only.
        if (!TextUtils.isEmpty(previewDate)) {
            builder.append(" AND preview_date IS ?");
        }

        return builder.toString();
    }

    public final String[] buildCatalogArgs(String clientId, Environment environment, String previewDate) {
        List<String> args = new ArrayList<>();

        args.add(clientId);
        // The environment is stored as the lowercased enum name. saveCatalog writes the same form.
        args.add(environment.name().toLowerCase());
        if (!TextUtils.isEmpty(previewDate)) {
            args.add(previewDate);
        }

        return args.toArray(new String[args.size()]);
    }

    public List<Page> loadCartridges(String location) {
        return reader.findCartridgesByLocation(location);
    }

    public final Map<String, Object> loadCartridgeContext(long id) {
        Map<String, Object> results = new HashMap<>();

        String selection = "cartridge_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        // Ordering by key then sequence makes list elements arrive in the order they were saved.
        String sortBy = "item_key, sequence";
        Cursor cursor = database.query("cartridge_context_item",
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortBy);
        if (cursor.moveToFirst()) {
            do {
                String key = cursor.getString(cursor.getColumnIndex(
                        "item_key"));
                String value = cursor.getString(cursor.getColumnIndex(
                        "item_value"));
                long contentId = cursor.getLong(cursor.getColumnIndex(
                        "content_id"));
                // A positive content_id replaces the text with the id as a string, the same form
                // copyContextValue produces.
                if (contentId > 0) {
                    value = String.valueOf(contentId);
                }
                int sequence = cursor.getInt(cursor.getColumnIndex(
                        "sequence"));
                // A negative sequence marks a scalar. Any other value appends to a list under the
                // key. Example: rows (ids,0,a) and (ids,1,b) give {"ids":[a,b]}.
                if (sequence < 0) {
                    results.put(key, value);
                } else {
                    List<String> values = (List) results.get(key);
                    if (values == null) {
                        values = new ArrayList<>();
                        results.put(key, values);
                    }
                    values.add(value);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return results;
    }

    public final Object copyContextValue(Object value) {
        // Recursive: each Content is saved through saveContent so it has a row id, then stands as
        // that id string. Lists and maps are copied element by element into new containers, and
        // other values are returned unchanged.
        if (value instanceof Content) {
            Content content = (Content) value;
            saveContent(content);
            return String.valueOf(content.getRowId());
        } else if (value instanceof List) {
            List copy = new ArrayList();
            List<Object> list = (List<Object>) value;
            for (Object obj : list) {
                Object newValue = copyContextValue(obj);
                copy.add(newValue);
            }
            return copy;
        } else if (value instanceof  Map) {
            Map<Object, Object> copy = new HashMap<>();
            Map<Object, Object> map = (Map<Object, Object>) value;
            Set<Map.Entry<Object, Object>> items = map.entrySet();
            for (Map.Entry<Object, Object> entry : items) {
                Object newValue = copyContextValue(entry.getValue());
                copy.put(entry.getKey(), newValue);
            }
            return copy;
        } else {
            return value;
        }
    }

    /**
     * Cartridges have no content row. The row id is set on the page only when the insert succeeds.
     */
    public final boolean insertCartridge(Page cartridge) {
        ContentValues values = CatalogValues.buildTemplateValues(cartridge);

        long rowId = database.insertWithOnConflict("cartridge",
                null,
                values,
                SQLiteDatabase.CONFLICT_ROLLBACK);
        if (rowId < 0) {
            return false;
        }

        cartridge.setRowId(rowId);

        return true;
    }

    public final boolean insertMarketingProduct(AppItem marketingProduct) {
        // insertContent sets the object's row id to the new content row, or restores the previous
        // id on failure. Zero here means no content row was obtained.
        insertContent(marketingProduct, "marketing_product");

        if (marketingProduct.getRowId() == 0) {
            return false;
        }

        ContentValues pageValues = CatalogValues.buildPageValues(marketingProduct);
        long marketingProductResult = database
                .insertWithOnConflict("marketing_product",
                        null,
                        pageValues,
                        SQLiteDatabase.CONFLICT_ROLLBACK);
        if (marketingProductResult < 0) {
            return false;
        }

        return true;
    }

    public final boolean insertCategory(ContentDetails category) {
        insertContent(category, "category");

        if (category.getRowId() == 0) {
            return false;
        }

        ContentValues values = CatalogValues.buildCategoryValues(category);
        // The category row reuses the content row's id, which is how updateCategory's "id = ?"
        // lookup with getRowId finds it.
        values.put("id", category.getRowId());

        long categoryResult = database
                .insertWithOnConflict("category",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_ROLLBACK);
        if (categoryResult < 0) {
            return false;
        }

        return true;
    }

    public final boolean insertProduct(ContentItem product) {
        // The content row comes first, tagged with type "product", then the product columns.
        insertContent(product, "product");

        if (product.getRowId() == 0) {
            return false;
        }

        ContentValues itemValues = CatalogValues.buildItemValues(product);
        long productResult = database
                .insertWithOnConflict("product",
                        null,
                        itemValues,
                        SQLiteDatabase.CONFLICT_ROLLBACK);
        if (productResult < 0) {
            return false;
        }

        return true;
    }

    public final boolean insertContent(Content content, String type) {
        // The row id is cleared before the values are built, so they come from an object with row
        // id 0. The old id is put back if the insert fails.
        long rowId = content.getRowId();
        content.setRowId(0);

        ContentValues values = CatalogValues.buildContentValues(content);
        // The type column records which table holds the rest of this item's columns.
        values.put("type", type);

        long contentResult;
        contentResult = database
                .insertWithOnConflict("content",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_ROLLBACK);
        if (contentResult < 0) {
            content.setRowId(rowId);
            return false;
        } else {
            content.setRowId(contentResult);
            return true;
        }
    }

    public Session loadCatalog(String clientId, Environment env, String previewDate) {
        long rootCategoryId = 0;
        long rootCartridgeId = 0;
        long refreshDate = 0;

        String[] columns = {
                "root_category_id",
                "root_cartridge_id",
                "refresh_date"
        };
        String selection = buildCatalogSelection(previewDate);
        String[] selectionArgs = buildCatalogArgs(clientId, env, previewDate);
        Cursor cursor = database.query("catalog",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        // Only the first matching catalog row is read.
        if (cursor.moveToFirst()) {
            rootCategoryId = cursor.getLong(cursor.getColumnIndex(
                    "root_category_id"));
            rootCartridgeId = cursor.getLong(cursor.getColumnIndex(
                    "root_cartridge_id"));
            refreshDate = cursor.getLong(cursor.getColumnIndex(
                    "refresh_date"));
        }
        cursor.close();

        // Both roots at zero means no catalog is stored for these arguments, and the method
        // returns null.
        if (rootCategoryId == 0 && rootCartridgeId == 0) {
            return null;
        }

        // The session is rebuilt from the root category's children and the root cartridge's
        // "main-section" pages. The pages are null if that key is absent.
        List<ContentDetails> categories = reader.loadSubCategories(rootCategoryId);
        List<ContentItem> products = reader.loadCategoryProducts(rootCategoryId);

        Map<String, List<Page>> cartridges = reader.loadSubCartridges(rootCartridgeId);
        List<Page> pages = cartridges.get("main-section");

        Session session = CatalogFactory.getInstance().createSession(categories, products, pages);
        session.setLastRefresh(refreshDate);

        return session;
    }

    public ContentItem loadProduct(String productId) {
        return reader.findProductByContentId(productId);
    }

    public boolean saveCartridge(Page cartridge) {
        // The page's own row is written first so its row id is known. Context items and
        // sub-cartridge links both key on that id.
        Page oldCartridge = reader.resolveCartridge(cartridge);
        boolean success;
        if (oldCartridge != null) {
            cartridge.setRowId(oldCartridge.getRowId());
            success = updateCartridge(cartridge, oldCartridge);
        } else {
            success = insertCartridge(cartridge);
        }
        if (!success) {
            return false;
        }

        if (!saveCartridgeContext(cartridge.getContext(), cartridge.getRowId())) {
            return false;
        }

        if (!saveSubCartridges(cartridge.getCartridges(), cartridge.getRowId())) {
            return false;
        }

        return true;
    }

    public boolean saveMarketingProduct(AppItem marketingProduct) {
        // Marketing products store only the content and marketing_product rows, with no assets,
        // attributes or tags.
        AppItem oldProduct = reader.resolveMarketingProduct(marketingProduct);
        boolean success;

        if (oldProduct != null) {
            marketingProduct.setRowId(oldProduct.getRowId());
            success = updateMarketingProduct(marketingProduct, oldProduct);
        } else {
            success = insertMarketingProduct(marketingProduct);
        }

        return success;
    }

    public boolean saveCatalog(Session session, String clientId, Environment env, String previewDate) {
        long rootCategoryId = 0;
        long rootCartridgeId = 0;
        long catalogId = 0;
        String[] columns = {
                "id",
                "root_category_id",
                "root_cartridge_id"
        };
        String selection = buildCatalogSelection(previewDate);
        String[] selectionArgs = buildCatalogArgs(clientId, env, previewDate);
        Cursor cursor = database.query("catalog",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        // An existing catalog row supplies its id and the current root ids. Otherwise all three
        // stay 0.
        if (cursor.moveToFirst()) {
            catalogId = cursor.getLong(cursor.getColumnIndex("id"));
            rootCategoryId = cursor.getLong(cursor.getColumnIndex(
                    "root_category_id"));
            rootCartridgeId = cursor.getLong(cursor.getColumnIndex(
                    "root_cartridge_id"));
        }
        cursor.close();

        // The root category is saved before the root cartridge. A failure in the cartridge save
        // leaves the category writes in place.
        rootCategoryId = saveCategoryRoot(session, rootCategoryId);
        if (rootCategoryId < 0) {
            return false;
        }

        rootCartridgeId = saveCartridgeRoot(session, rootCartridgeId);
        if (rootCartridgeId < 0) {
            return false;
        }

        String categoryId = null;
        // A root id of 0 means nothing was saved, so the column is given null instead of 0.
        if (rootCategoryId > 0) {
            categoryId = String.valueOf(rootCategoryId);
        }

        String cartridgeId = null;
        if (rootCartridgeId > 0) {
            cartridgeId = String.valueOf(rootCartridgeId);
        }

        // No stored catalog for this client, environment and preview date, so a new row is
        // inserted. Otherwise only the two root columns are updated.
        if (catalogId == 0) {
            ContentValues values = new ContentValues();
            values.put("client_id", clientId);
            values.put("environment", env.name().toLowerCase());
            values.put("preview_date", previewDate);
            values.put("root_category_id", categoryId);
            values.put("root_cartridge_id", cartridgeId);

            long catalogResult = database.insertWithOnConflict("catalog",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_ROLLBACK);
            if (catalogResult <= 0) {
                return false;
            }

        } else {
            ContentValues values = new ContentValues();
            values.put("root_category_id", categoryId);
            values.put("root_cartridge_id", cartridgeId);

            int rows = database.update("catalog", values,
                    "id = ?",
                    new String[]{String.valueOf(catalogId)});
            if (rows <= 0) {
                return false;
            }
        }

        return true;
    }

    public boolean saveCategory(ContentDetails category) {
        ContentDetails oldCategory = reader.resolveCategory(category);
        boolean success;
        if (oldCategory != null) {
            category.setRowId(oldCategory.getRowId());
            success = updateCategory(category, oldCategory);
        } else {
            success = insertCategory(category);
        }

        // Only a Section writes child links, and only after its own row saved. A plain category
        // writes just its row.
        if (success && category instanceof Section) {
            Section section = (Section) category;
            if (!saveSubCategories(section.getChildCategories(), section.getRowId())) {
                return false;
            }
            if (!saveCategoryProducts(section.getAvailableProducts(), section.getRowId())) {
                return false;
            }
        }

        return success;
    }

    public boolean saveContent(Content content) {
        // Types are checked in this order and the first match wins. Any other Content returns
        // false without writing.
        if (content instanceof ContentDetails) {
            return saveCategory((ContentDetails) content);
        } else if (content instanceof ContentItem) {
            return saveProduct((ContentItem) content);
        } else if (content instanceof AppItem) {
            return saveMarketingProduct((AppItem) content);
        } else {
            return false;
        }
    }

    public boolean saveProduct(ContentItem item) {
        ContentItem oldProduct = reader.resolveProduct(item);
        boolean success;
        if (oldProduct != null) {
            item.setRowId(oldProduct.getRowId());
            success = updateProduct(item, oldProduct);
        } else {
            success = insertProduct(item);
        }
        if (!success) {
            return false;
        }

        // The child rows key on the shared content row id and are written only after the product
        // row succeeds: assets from getTags, attributes from getAttributes, and tag lists from
        // getExtras.
        success = saveContentAssets(item.getTags(), item.getRowId());
        if (!success) {
            return false;
        }

        success = saveContentAttributes(item.getAttributes(), item.getRowId());
        if (!success) {
            return false;
        }

        if (!saveContentTags(item.getExtras(), item.getRowId())) {
            return false;
        }

        return true;
    }

}
