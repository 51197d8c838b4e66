package app.shop.list;

import agi.app.purchase.ProductState;

import android.view.View;

/**
 * Callback for a tapped product card. The product may be null.
 */
public interface OnProductClickListener {

    /**
     * @param push Object that was clicked
     * @param view Which view was clicked
     * @param position The position within the data set
     */
    public void onProductClick(ProductState push, View view, int position);

}
