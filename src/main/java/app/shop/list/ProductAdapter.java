/*
 * Base for product lists that take LiveData-style updates. It holds the current product list and
 * an AccessCheck. It gives subclasses the item count, the list replacement on change and the
 * decision whether to show lock icons. Subclasses read the list through getProducts when binding.
 */
package app.shop.list;

import agi.app.purchase.ProductState;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlement.AccessCheck;
import app.entitlement.SubscriberAccessCheck;

import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ProductAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T>
        implements Observer<List<? extends ProductState>>{

    public AccessCheck accessCheck;

    public List<? extends ProductState> products;

    public final List<ProductState> getProducts() {
        return (List<ProductState>) products;
    }

    public final void setProducts(List<? extends ProductState> products) {
        this.products = products;
    }

    public final void setListener(AccessCheck accessCheck) {
        this.accessCheck = accessCheck;
    }

    /**
     * Locks show when there is no access check or when the check is anything other than a
     * SubscriberAccessCheck; a subscriber check hides them.
     */
    public final boolean isLockable() {
        if (null == accessCheck) {
            return true;
        }
        return !(accessCheck instanceof SubscriberAccessCheck);
    }

    public ProductAdapter(List<? extends ProductState> products, AccessCheck accessCheck) {
        this.products = products;
        setListener(accessCheck);
    }

    @Override
    public void onChanged(List<? extends ProductState> pushState) {
        /* Refresh the products */
        setProducts(pushState == null ? CollectionsKt.emptyList() : pushState);
        // A null update has been stored as an empty list, so redrawing drops every row instead of
        // failing.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products != null ? products.size(): 0;
    }
}
