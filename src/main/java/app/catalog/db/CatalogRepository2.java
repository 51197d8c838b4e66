/*
 * Reads the catalog back out of SQLite: cartridges (pages) with their context items and nested
 * sub-cartridges, categories, products with assets, attributes and tag lists, and marketing
 * products, each row mapped by CatalogCursorMapper. Cartridge loading is recursive: every page
 * found gets its context map from loadContextItems, which can turn rows into full content through
 * loadContent, and its children from loadSubCartridges, which repeats both steps on each child.
 * The resolve methods look an object up by row id when it is positive and otherwise by natural key
 * columns.
 */
package app.catalog.db;

import agi.client.catalog.Content;
import app.catalog.AppItem;
import app.catalog.CatalogFactory;
import app.catalog.ContentDetails;
import app.catalog.ContentItem;
import app.catalog.Page;
import com.google.common.primitives.Chars;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogRepository2 {

	/**
	 * Shared by every query; the repository closes only the cursors it opens, never the database.
	 */
	public final SQLiteDatabase database;

	public CatalogRepository2(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Runs the full findCartridges load, children included, for every match and keeps the first in
	 * query order; null when nothing matches.
	 */
	public Page findCartridge(String statement, String[] params) {
		List<Page> result = findCartridges(statement, params);
		return result.size() > 0 ? result.get(0) : null;
	}

	public List<Page> findCartridges(String statement, String[] params) {
		List<Page> result = new ArrayList<>();
		// statement and params form a raw WHERE clause with ? arguments; a null statement selects
		// every cartridge.
		Cursor cursor = database.query("cartridge", null, statement, params, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				result.add(CatalogCursorMapper.readTemplate(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Context items and children are attached only after the cursor is closed, each page
		// adding its own queries plus whatever its children load recursively.
		for (Page value : result) {
			value.setContext(loadContextItems(value.getRowId()));
			value.setCartridges(loadSubCartridges(value.getRowId()));
		}
		return result;
	}

	public List<Page> findCartridgesByLocation(String location) {
		List<Page> result = new ArrayList<>();
		String[] projection = {"cartridge.*"};
		// Keeps cartridges at the location that are either top-level (no parent link, so the LEFT
		// OUTER JOIN yields NULL) or linked to a parent under the key main-section.
		String selection = "location = ?" +
			" AND (cartridge_subcartridge.parent_cartridge_id IS NULL" +
			" OR cartridge_subcartridge.sub_cartridge_key = 'main-section')";
		String[] selectionArgs = {location};

		Cursor cursor = database.query("cartridge LEFT OUTER JOIN cartridge_subcartridge ON cartridge.id = cartridge_subcartridge.sub_cartridge_id",
			projection, selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				result.add(CatalogCursorMapper.readTemplate(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		// a single top-level cartridge is replaced by its main section
		if (result.size() == 1) {
			// Example: if the location yields only page A and A has main-section children [B, C],
			// the result becomes [B, C]; if A has no main-section key, A itself stays.
			List<Page> mainSection = loadSubCartridges(result.get(0).getRowId()).get("main-section");
			if (mainSection != null) {
				result = mainSection;
			}
		}

		// Whichever list survived, the original one or the main-section children, each page gets
		// its context and children loaded here.
		for (Page item: result) {
			item.setContext(loadContextItems(item.getRowId()));
			item.setCartridges(loadSubCartridges(item.getRowId()));
		}

		return result;
	}

	/**
	 * Groups the child cartridges of one parent row id by sub_cartridge_key, each list in sequence
	 * order; a parent with no links gives an empty map. Links must form no cycle, since each child
	 * is loaded the same way and recursion stops only at cartridges without children.
	 */
	public Map<String, List<Page>> loadSubCartridges(long id) {
		Map<String, List<Page>> result = new HashMap<>();
		String[] projection = {"cartridge.*", "cartridge_subcartridge.sub_cartridge_key"};
		String selection = "cartridge_subcartridge.parent_cartridge_id = ?";
		String[] selectionArgs = {String.valueOf(id)};

		Cursor cursor = database.query("cartridge INNER JOIN cartridge_subcartridge ON cartridge.id = cartridge_subcartridge.sub_cartridge_id",
			projection, selection, selectionArgs, null, null, "sub_cartridge_key, sequence ASC");

		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(cursor.getColumnIndex("sub_cartridge_key"));
				List<Page> list = result.get(key);
				if (list == null) {
					list = new ArrayList<>();
					result.put(key, list);
				}
				list.add(CatalogCursorMapper.readTemplate(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		// Filled in after the cursor is closed; deeper levels come from the recursive
		// loadSubCartridges call.
		for (Map.Entry<String, List<Page>> entry: result.entrySet()) {
			for (Page item: entry.getValue()) {
				item.setContext(loadContextItems(item.getRowId()));
				item.setCartridges(loadSubCartridges(item.getRowId()));
			}
		}

		return result;
	}

	/**
	 * Only the first matching row of category_view is read; null when there is none.
	 */
	public ContentDetails findCategory(String statement, String[] params) {
		ContentDetails result = null;
		Cursor cursor = database.query("category_view", null, statement, params, null, null, null);
		if (cursor.moveToFirst()) {
			result = CatalogCursorMapper.readCategory(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns direct child categories only, in link-table sequence order, without their own
	 * children or products.
	 */
	public List<ContentDetails> loadSubCategories(long id) {
		String[] projection = {"category_view.*"};
		String selection = "category_subcategory.parent_category_id = ?";
		String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = database.query("category_view INNER JOIN category_subcategory ON category_view.id = category_subcategory.sub_category_id",
			projection, selection, selectionArgs, null, null, "category_subcategory.sequence ASC");

		List<ContentDetails> result = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				result.add(CatalogCursorMapper.readCategory(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return result;
	}

	public List<ContentItem> loadCategoryProducts(long id) {
		String[] projection = {"product_view.*"};
		String selection = "category_product.category_id = ?";
		String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = database.query("product_view INNER JOIN category_product ON product_view.id = category_product.product_id",
			projection, selection, selectionArgs, null, null, "category_product.sequence ASC");

		List<ContentItem> result = new ArrayList<>();
		Map<Long, ContentItem> map = new HashMap<>();
		// The array is sized from the row count, so the loop reads exactly that many rows and
		// advances the cursor itself instead of testing moveToNext.
		long[] ids = new long[cursor.getCount()];

		if (cursor.moveToFirst()) {
			for (int i = 0; i < ids.length; i ++) { 
				ContentItem item = (ContentItem) CatalogCursorMapper.readItem(cursor);
				result.add(item);
				// The map lets the three batch lookups below attach their results to the right
				// product by row id.
				map.put(item.getRowId(), item);
				ids[i] = item.getRowId();
				cursor.moveToNext();
			}
		}

		cursor.close();

		// One IN query per table covers every product of the category; a product with no rows in a
		// table gets no setter call for it. Assets go to setTags and tag lists to setExtras, as in
		// findProduct.
		Map<Long, Map<String, List<String>>> assets = loadAssets(ids);

		for (Map.Entry<Long, Map<String, List<String>>> entry : assets.entrySet()) {
			map.get(entry.getKey()).setTags(entry.getValue());
		}

		Map<Long, Map<String, String>> attrs = loadAttributes(ids);

		for (Map.Entry<Long, Map<String, String>> entry : attrs.entrySet()) {
			map.get(entry.getKey()).setAttributes(entry.getValue());
		}

		Map<Long, Map<String, List<String>>> tags = loadTags(ids);

		for (Map.Entry<Long, Map<String, List<String>>> entry : tags.entrySet()) {
			map.get(entry.getKey()).setExtras(entry.getValue());
		}


		return result;
	}

	/**
	 * The first product_view row is read; when found, its assets, attributes and tags are fetched
	 * with single-id batch calls, and each get yields null if that table has no rows for the id.
	 */
	public ContentItem findProduct(String statement, String[] params) {
		ContentItem result = null;
		Cursor cursor = database.query("product_view", null, statement, params, null, null, null);
		if (cursor.moveToFirst()) {
			result = CatalogCursorMapper.readItem(cursor);
		}
		cursor.close();

		if (result != null) {
			long id = result.getRowId();
			result.setTags(loadAssets(id).get(id));
			result.setAttributes(loadAttributes(id).get(id));
			result.setExtras(loadTags(id).get(id));
		}

		return result;
	}

	/**
	 * A null or empty content id returns null without running a query.
	 */
	public ContentItem findProductByContentId(String contentId) {
		if (contentId == null || "".equals(contentId)) {
			return null;
		}
		return findProduct("content_id = ?", new String[]{ contentId });
	}

	/**
	 * Unlike findProduct, no assets, attributes or tags are attached here.
	 */
	public AppItem findMarketingProduct(String statement, String[] params) {
		AppItem result = null;
		Cursor cursor = database.query("marketing_product_view", null, statement, params, null, null, null);
		if (cursor.moveToFirst()) {
			result = CatalogCursorMapper.readPage(cursor);
		}
		cursor.close();
		return result;
	}

    /**
     * Reads the row's type column first and dispatches on it: category builds a section through
     * CatalogFactory from the category, its direct subcategories and its products; product and
     * marketing_product go to their finders. A missing row or any other type returns null.
     */
    public final Content loadContent(long id) {
        Content result = null;

        Cursor cursor = database.query("content", new String[]{"type"},
				"id = ?", new String[]{ String.valueOf(id) }, null, null, null);

        String type = null;

        if (cursor.moveToFirst()) {
            type = cursor.getString(cursor.getColumnIndex("type"));
        }

        cursor.close();

        if ("category".equals(type)) {
            String[] selectionArgs = new String[]{String.valueOf(id)};
			ContentDetails category = findCategory("id = ?", selectionArgs);
			List<ContentDetails> categories = loadSubCategories(id);
            List<ContentItem> products = loadCategoryProducts(id);
            result = CatalogFactory.getInstance().createSection(category, categories, products);
        } else if ("product".equals(type)) {
            result = findProduct("id = ?", new String[]{ String.valueOf(id) });
        } else if ("marketing_product".equals(type)) {
            result = findMarketingProduct("id = ?", new String[]{ String.valueOf(id) });
        }

        return result;
    }

	/**
	 * Builds one cartridge's context map from cartridge_context_item rows ordered by item_key,
	 * then sequence. A non-null item_value contributes that string; otherwise content_id is
	 * resolved through loadContent, which may give null.
	 */
	public final Map<String, Object> loadContextItems(long id) {
		Map<String, Object> result = new HashMap<>();
		String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = database.query("cartridge_context_item", null, "cartridge_id = ?", selectionArgs, null, null, "item_key, sequence");
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(cursor.getColumnIndex("item_key"));
				Object value = cursor.isNull(cursor.getColumnIndex("item_value"))
					? loadContent(cursor.getLong(cursor.getColumnIndex("content_id")))
					: cursor.getString(cursor.getColumnIndex("item_value"));
				int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
				// a negative sequence marks a single value, otherwise values are collected in a list
				if (sequence < 0) {
					// Example: rows (title, -1, "Hi"), (items, 0, product 5), (items, 1, product
					// 7) give {title="Hi", items=[product 5, product 7]}.
					result.put(key, value);
				} else {
					// A key must not mix negative and non-negative sequences: a single value
					// stored first would fail this cast, and one stored later replaces the list.
					List<Object> list = (List<Object>) result.get(key);
					if (list == null) {
						list = new ArrayList<>();
						result.put(key, list);
					}
					list.add(value);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * One ? per id keeps the values as bound arguments; ids 4 and 9 give "content_id in (?,?)"
	 * with args "4" and "9".
	 */
	public Map<Long, Map<String, List<String>>> loadAssets(long... ids) {
		Map<Long, Map<String, List<String>>> result = new HashMap<>();

		char[] idPlaceholders = new char[ids.length];
		Arrays.fill(idPlaceholders, '?');

		String selection = String.format("content_id in (%s)", Chars.join(",", idPlaceholders));
		String[] selectionArgs = new String[ids.length];

		for (int i = 0; i < ids.length; i++) {
			selectionArgs[i] = String.valueOf(ids[i]);
		}

		Cursor cursor = database.query("content_asset", null, selection, selectionArgs,
			null, null, "content_id, sequence ASC");

		if (cursor.moveToFirst()) {
			do {
				long name = cursor.getLong(cursor.getColumnIndex("content_id"));
				String key = cursor.getString(cursor.getColumnIndex("category"));
				String item = cursor.getString(cursor.getColumnIndex("url"));
				Map<String, List<String>> children = result.get(name);
				if (children == null) {
					children = new HashMap<>();
					result.put(name, children);
				}
				List<String> urls = children.get(key);
				if (urls == null) {
					urls = new ArrayList<>();
					children.put(key, urls);
				}
				// URLs group per content id, then per category column, keeping sequence order
				// within each list.
				urls.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return result;
	}

	/**
	 * Same IN batching as loadAssets; each content id maps key to one value, and a repeated key
	 * keeps the last row read.
	 */
	public Map<Long, Map<String, String>> loadAttributes(long... ids) {
        Map<Long, Map<String, String>> result = new HashMap<>();

		char[] idPlaceholders = new char[ids.length];
		Arrays.fill(idPlaceholders, '?');

		String selection = String.format("content_id in (%s)", Chars.join(",", idPlaceholders));
		String[] selectionArgs = new String[ids.length];

		for (int i = 0; i < ids.length; i++) {
			selectionArgs[i] = String.valueOf(ids[i]);
		}

		Cursor cursor = database.query("content_attributelist", null, selection, selectionArgs,
			null, null, "content_id ASC");

		if (cursor.moveToFirst()) {
			do {
				long name = cursor.getLong(cursor.getColumnIndex("content_id"));
				String key = cursor.getString(cursor.getColumnIndex("key"));
				String item = cursor.getString(cursor.getColumnIndex("value"));
				Map<String, String> children = result.get(name);
				if (children == null) {
					children = new HashMap<>();
					result.put(name, children);
				}
				children.put(key, item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return result;
	}

	/**
	 * Same IN batching; a repeated key for one content id keeps the last row read.
	 */
	public Map<Long, Map<String, List<String>>> loadTags(long... ids) {
        Map<Long, Map<String, List<String>>> result = new HashMap<>();

		char[] idPlaceholders = new char[ids.length];
		Arrays.fill(idPlaceholders, '?');

		String selection = String.format("content_id in (%s)", Chars.join(",", idPlaceholders));
		String[] selectionArgs = new String[ids.length];

		for (int i = 0; i < ids.length; i++) {
			selectionArgs[i] = String.valueOf(ids[i]);
		}

		Cursor cursor = database.query("content_taglist", null, selection, selectionArgs,
			null, null, "content_id, sequence ASC");

		if (cursor.moveToFirst()) {
			do {
				long name = cursor.getLong(cursor.getColumnIndex("content_id"));
				String key = cursor.getString(cursor.getColumnIndex("key"));
				String item = cursor.getString(cursor.getColumnIndex("tags"));
				Map<String, List<String>> children = result.get(name);
				if (children == null) {
					children = new HashMap<>();
					result.put(name, children);
				}
				// tags are stored joined by "||"
				children.put(key, Arrays.asList(item.split("\\|\\|")));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return result;
	}

    /**
     * A positive row id wins; otherwise the page is matched by name, template and location, with
     * its url used as the location.
     */
    public Page resolveCartridge(Page template) {
    	String statement = null;
    	String[] params = null;
    	if (template.getRowId() > 0) {
    		statement = "id = ?";
    		params = new String[] { String.valueOf(template.getRowId()) };
		} else {
			statement = "name = ? AND template = ? AND location = ?";
			params = new String[] { template.getName(), template.getTemplate(), template.getUrl() };
		}
		return findCartridge(statement, params);
	}

	/**
	 * Without a positive row id the item's getId value is matched against content_id.
	 */
	public AppItem resolveMarketingProduct(AppItem item) {
		String statement = null;
		String[] params = null;
		if (item.getRowId() > 0) {
			statement = "id = ?";
			params = new String[] { String.valueOf(item.getRowId()) };
		} else {
			statement = "content_id = ?";
			params = new String[] { String.valueOf(item.getId()) };
		}
		return findMarketingProduct(statement, params);
	}

	/**
	 * Without a positive row id the category's subtitle is matched against the navigation column.
	 */
	public ContentDetails resolveCategory(ContentDetails category) {
		String statement = null;
		String[] params = null;
		if (category.getRowId() > 0) {
			statement = "id = ?";
			params = new String[] { String.valueOf(category.getRowId()) };
		} else {
			statement = "navigation = ?";
			params = new String[] { String.valueOf(category.getSubtitle()) };
		}
		return findCategory(statement, params);
	}

	/**
	 * Same rule as resolveMarketingProduct: row id when positive, otherwise getId against
	 * content_id.
	 */
	public ContentItem resolveProduct(ContentItem item) {
    	String statement = null;
    	String[] params = null;
    	if (item.getRowId() > 0) {
    		statement = "id = ?";
    		params = new String[] { String.valueOf(item.getRowId()) };
		} else {
    		statement = "content_id = ?";
    		params = new String[] { String.valueOf(item.getId()) };
		}
    	return findProduct(statement, params);
	}

}
