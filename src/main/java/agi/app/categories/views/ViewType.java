/*
 * Kinds of catalog page, each with an integer id from 0 to 3 that getId returns.
 */
package agi.app.categories.views;

public enum ViewType {

    CATEGORY_LIST(0),
    SUBCATEGORY_LIST(1),
    PRODUCT_GRID(2),
    PRODUCT_LIST(3);

    public int mIndex;

    ViewType(int index) {
        this.mIndex = index;
    }

    public int getId() {
        return mIndex;
    }
}
