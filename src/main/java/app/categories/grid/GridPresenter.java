/*
 * Base presenter that inflates a grid layout into the host container and backs it with a
 * ProductCardAdapter. bind replaces any earlier view that has the same tag, builds the adapter,
 * looks up the grid inside the new view, and wires item clicks and the list-view toggle.
 * Subclasses provide only the layout and grid ids. refresh and clear depend on the gridView and
 * adapter that bind creates, so they must not run before bind.
 */
package app.categories.grid;

import agi.app.R;
import agi.app.categories.views.ViewType;
import agi.app.purchase.ProductState;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.catalog.ContentItem;
import app.categories.view.ViewToggleSettings;
import app.categories.list.ContentView;
import app.categories.view.slot.ProductCardAdapter;
import app.template.Template;

import java.util.List;

import javax.inject.Inject;

public abstract class GridPresenter implements GridContract {
    /**
     * Shared by reference with the adapter, so changing the list and then calling refresh shows
     * the new items.
     */
    public final List<ProductState> items;
    private final Context context;
    private ProductCardAdapter adapter;
    private final Template category;
    public GridView gridView;
    private GridHost host;
    /**
     * Marks this presenter's view inside the container. Rebinding finds the earlier view by this
     * tag and replaces it in place.
     */
    private String tag;
    /**
     * Field-injected; no code in this class sets it. The toggle click handler uses it.
     */
    @Inject
    ViewToggleSettings controller;

    public GridPresenter(Context context, Template category, List<ProductState> items, String tag) {
        this.context = context;
        this.category = category;
        this.items = items;
        this.tag = tag;
    }

    @Override
    public void bind(final GridHost host, ContentView.ContentListener listener) {
        this.host = host;
        int position = -1;
        ViewGroup root = host.getContainer();
        // An earlier bind with the same tag left a view here. Remembering its index lets the new
        // view take that slot, so the order of presenters in the container stays the same.
        ViewGroup gridview = (ViewGroup)root.findViewWithTag(tag);
        if ( gridview != null ) {
            position = root.indexOfChild(gridview);
        }

        ViewGroup updated = (ViewGroup) LayoutInflater.from(context).inflate(layoutId(), null);
        // The view has to be tagged and added before createAdapter runs, because attachGrid finds
        // it again by this tag.
        updated.setTag(tag);

        if ( position != -1 ) {
            root.removeViewAt(position);
            host.getContainer().addView(updated, position);
        } else {
            host.getContainer().addView(updated);
        }

        createAdapter(host, listener);
        attachViewToggle(listener);
    }

    @Override
    public void clear() {
        // Removing the listener stops clicks on the emptied grid. Setting the adapter again makes
        // the grid reload from the now empty adapter.
        gridView.setOnItemClickListener(null);
        adapter.clear();
        gridView.setAdapter(adapter);
    }

    @Override
    public void refresh(GridHost host) {
        this.host = host;
        adapter.notifyDataSetChanged();
        gridView.invalidate();
    }

    /**
     * Returns the screen bounds of the card inside a clicked cell, or null when the cell has no
     * view with the card id. For example, a card drawn at (100, 200) that is 80 by 120 gives the
     * rect (100, 200, 180, 320).
     */
    private RectF findCardRect(View view) {
        int[] location = new int[2];
        View card = view.findViewById(R.id.card);
        if ( card == null ) {
            return null;
        }
        card.getLocationOnScreen(location);

        return new RectF(location[0],location[1],location[0]+card.getWidth(),location[1]+card.getHeight());
    }

    protected void createAdapter(final GridHost host, final ContentView.ContentListener listener) {
        int cardImageId = R.layout.products_gridview_imageblock;
        int gridEntry = R.layout.products_gridview_empty;
        // Uses one layout for product cards and another for empty cells, and shares the
        // presenter's items list.
        adapter = new ProductCardAdapter(context, cardImageId, gridEntry, items);
        attachGrid(host, listener);
    }
    protected void attachGrid(final GridHost host, final ContentView.ContentListener listener) {
        View root = host.getContainer().findViewWithTag(tag);
        gridView = (GridView) root.findViewById(gridViewId());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items are not reported to the listener, so a click on an empty position
                // does nothing.
                ContentItem item = (ContentItem) parent.getItemAtPosition(position);
                if ( item != null ) {
                    listener.onCardClick(item, findCardRect(view), position);
                }
            }
        });
    }

    /**
     * The root view must contain a view_toggle ImageView, otherwise setOnClickListener throws. A
     * click saves the product list view type and has the category bind again with the same host,
     * which replaces this grid.
     */
    private void attachViewToggle(final ContentView.ContentListener listener) {
        View root = host.getRootView();
        ImageView toggle = (ImageView) root.findViewById(R.id.view_toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                controller.saveViewType(ViewType.PRODUCT_LIST);
                category.bind(host, listener);
            }
        });
        // Switches the icon to the one for going to the list view.
        toggle.setImageResource(R.drawable.rackview_goto_list_btn);
    }

    protected abstract int gridViewId();

    protected abstract int layoutId();

}
