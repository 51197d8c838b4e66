/*
 * Tells the data binding library which binding class to build for each of six layouts. LAYOUT_IDS
 * maps a layout resource id to a case number, and getDataBinder's switch turns that number into a
 * binding over the view. collectDependencies adds the base adapters mapper so its bindings resolve
 * as well. The view-array overload checks the tag but returns null for every layout.
 */
package app.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ContentItemBindingImpl;
import app.ui.binding.ItemTypeBindingImpl;
import app.ui.binding.OptionBindingImpl;
import app.ui.binding.ProductCardBindingImpl;
import app.ui.binding.ProductDetailBindingImpl;
import app.ui.binding.PurchaseScreenBindingImpl;

import com.callelin.R;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
    /**
     * Each layout that has a binding class, by its number in the switch below; get() returns 0 for
     * any other layout id, which gets no binding.
     */
    public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(6);
    static {
        // Each number must match a case in the switch. For example, product_card maps to 4, which
        // builds a ProductCardBindingImpl.
        LAYOUT_IDS.put(R.layout.content_item, 1);
        LAYOUT_IDS.put(R.layout.item_type, 2);
        LAYOUT_IDS.put(R.layout.view_option, 3);
        LAYOUT_IDS.put(R.layout.product_card, 4);
        LAYOUT_IDS.put(R.layout.product_detail, 5);
        LAYOUT_IDS.put(R.layout.purchase_screen, 6);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
        // A registered layout needs a tagged view; any other layout gives null.
        if (LAYOUT_IDS.get(layoutId) > 0) {
            // A registered layout with an untagged root view throws rather than returning null.
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        switch (LAYOUT_IDS.get(layoutId)) {
            case 1: return new ContentItemBindingImpl(bindingComponent, view);
            case 2: return new ItemTypeBindingImpl(bindingComponent, view);
            case 3: return new OptionBindingImpl(bindingComponent, view);
            case 4: return new ProductCardBindingImpl(bindingComponent, view);
            case 5: return new ProductDetailBindingImpl(bindingComponent, view);
            case 6: return new PurchaseScreenBindingImpl(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] views, final int layoutId) {
        // A null or empty array returns null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        if (LAYOUT_IDS.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Even a registered layout with a tagged first view ends here and gets null.
        return null;
    }
}
