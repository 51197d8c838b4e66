/*
 * Keeps one process-wide record of the chosen product category path and product number in static
 * fields, and copies it onto analytics events as custom attributes. Callers push levels with
 * putProductCategory or putPrimoPacksCategory as the user drills down. They pop the deepest level
 * with removeCategory and reset everything with clearCategories. Each tracker constructed, and
 * each EventDefaults.applyGlobalParams call, copies whatever is recorded at that moment.
 */
package app.analytics.order;

import agi.analytics.Event;
import agi.analytics.Event.Action;
import agi.analytics.Event.Category;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryTracker {
    /**
     * Keys for successive sub levels; the number of entries already in categories picks which one
     * the next put uses.
     */
    public static final List<String> subCategoryLevels = Arrays.asList("Sub product category",
            "Sub sub product category",
            "Sub sub sub product category");

    public static final Map<String, String> categories = new HashMap<String, String>();
    public static String productNumber = null;

    public final Event event = new Event();

    public CategoryTracker(Category category, Action action) {
        event.setCategory(category);
        event.setAction(action);
        applyCategories(event);
    }

    /**
     * Only the first put uses the given key; later puts take a sub level chosen by map size. For
     * example, with one entry stored the next goes under "Sub product category", and with two
     * under "Sub sub product category".
     */
    public static void putCategory(String category, String defaultCategoryLevel) {
        final int subAmount = categories.size();
        if (subAmount != 0) {
            defaultCategoryLevel = subCategoryLevels.get(subAmount - 1);
        }
        categories.put(defaultCategoryLevel, category);
    }

    public static void putPrimoPacksCategory(String category) {
        putCategory(category, "primo packs category selected");
    }

    public static void putProductCategory(String category) {
        putCategory(category, "Product category");
    }

    public static void applyCategories(Event event) {
        for (String key : categories.keySet()) {
            event.putCustomAttribute(key, categories.get(key));
        }

        if (productNumber != null) {
            event.putCustomAttribute("Product Number", productNumber);
        }
    }

    public static void clearCategories() {
        categories.clear();
        productNumber = null;
    }

    /**
     * Only the deepest level can be removed, and only when its value equals category. With three
     * entries stored, the key checked is subCategoryLevels index 1, "Sub sub product category".
     */
    public static void removeCategory(String category) {
        int subAmount = categories.size();
        if (subAmount == 0 || TextUtils.isEmpty(category)) return;
        else if (subAmount == 1){
            if(categories.values().contains(category))
                categories.clear();
        }
        else {
            String level = subCategoryLevels.get(subAmount-2);
            if(category.equals(categories.get(level)))
                categories.remove(level);
        }
    }

    public static void setProductNumber(String number) {
        if (TextUtils.isEmpty(number))
            productNumber = null;
        else
            productNumber = number;
    }

    public Event getEvent() {
        return event;
    }
}
