/*
 * Shows a vertical list of categories inside a grid host's container and turns item clicks into
 * subcategory requests. bind must run first: it stores the host and ContentListener and adds an
 * inflated RecyclerView whose CategoryAdapter reports clicks back to this presenter. Before bind,
 * clicks are ignored and clear does nothing. refresh only swaps the host used for later clicks.
 */
package app.shop.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.AppItem;
import app.categories.grid.GridContract;
import app.categories.list.ContentView.ContentListener;

import com.callelin.R;

import java.util.List;

public final class CategoryPresenter implements GridContract, CategoryAdapter.OnCategoryClickListener {

    public final Context context;
    public final List<AppItem> categories;
    public GridContract.GridHost state;
    public ContentListener listener;
    public RecyclerView recyclerView;

    public CategoryPresenter(Context mContext, List<? extends AppItem> mCategories) {
        context = mContext;
        // Unchecked cast; the same list object goes to the adapter, so both index the same items.
        categories = (List<AppItem>) mCategories;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            ContentListener contentListener = this.listener;
            GridContract.GridHost gridHost = state;
            // The item comes from this presenter's own list at the clicked position; with no host,
            // the container passed is null.
            contentListener.onSubcategoryRequested(gridHost != null ? gridHost.getContainer() : null, position, categories.get(position));
        }
    }

    @Override
    public void bind(GridContract.GridHost host, ContentListener contentListener) {
        this.state = host;
        this.listener = contentListener;
        // The list is added to the host's container, which the category view empties before it
        // binds its templates.
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.category_list, host.getContainer(), false);
        host.getContainer().addView(recyclerView);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
        RecyclerView recyclerView2 = recyclerView;
        CategoryAdapter adapter = new CategoryAdapter(categories, this);
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(adapter);
        }
    }

    @Override
    public void clear() {
        RecyclerView recyclerView2 = recyclerView;
        if (recyclerView2 != null) {
            // Detaching the adapter releases its rows but leaves the RecyclerView inside the
            // container.
            recyclerView2.setAdapter(null);
        }
    }

    @Override
    public void refresh(GridContract.GridHost host) {
        this.state = host;
    }
}
