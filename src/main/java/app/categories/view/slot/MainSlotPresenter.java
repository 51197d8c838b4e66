/*
 * Template for the "main_dynamic_slot" page element, which shows a filtered grid of slot images.
 * load reads the navigation orientation and the first image of each widget from the page. bind
 * hides the view toggle and creates the delegate presenter from that data, and refresh and clear
 * forward to the delegate. bind must run before refresh, because only bind creates the delegate.
 */
package app.categories.view.slot;

import agi.app.R;

import android.content.Context;
import android.view.View;

import app.catalog.AppItem;
import app.catalog.Page;
import app.catalog.presenter.Result;
import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.template.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainSlotPresenter implements Template {
    private final Page node;
    private final GridContract.PresenterFactory factory;
    /**
     * Created by bind; null before it.
     */
    private GridContract delegate;
    /**
     * Stays null when the page has no contents cartridge.
     */
    private List<AppItem> images;

    private String navigationOrientation = "";
    private final GridContract.GridOptions state = new GridContract.GridOptions();

    public MainSlotPresenter(Context context, Page node, GridContract.PresenterFactory factory) {
        this.node = node;
        this.factory = factory;
    }

    public static Template create(Context context, Page node, GridContract.PresenterFactory factory) {
        return new MainSlotPresenter(context, node, factory);
    }

    /**
     * Matching ignores case, so "MAIN_DYNAMIC_SLOT" also qualifies.
     */
    public static boolean isMainSlot(String templateId) {
        return "main_dynamic_slot".equalsIgnoreCase(templateId);
    }

    @Override
    public void bind(GridContract.GridHost host, ContentView.ContentListener listener) {

        // Hide the view toggle button
        View toggle = host.getRootView().findViewById(R.id.view_toggle);
        if (toggle != null) {
            toggle.setVisibility(View.GONE);
        }

        // images may be null here, and the orientation stays "" unless load found one.
        delegate = factory.createFilteredPresenter(navigationOrientation, images);
        delegate.bind(host, listener);
    }

    @Override
    public GridContract.GridOptions getRenderer() {
        return state;
    }

    @Override
    public void clear() {
        if (delegate != null) {
            delegate.clear();
        }
    }

    @Override
    public void refresh(GridContract.GridHost parent) {
        delegate.refresh(parent);
    }

    @Override
    public void load(TemplateLoadListener listener) {
        // A malformed page is reported as an error instead of throwing. An empty contents list or
        // an empty image list raises IndexOutOfBoundsException, and a missing context or widget
        // list raises NullPointerException; both become an EmptyResult.
        try {
            Map<String, Object> params = node.getContext();

            if (params.containsKey("navigation_orientation")) {
                navigationOrientation = (String) params.get("navigation_orientation");
            }

            List<Page> nodes = node.getCartridge("contents");
            if (nodes != null) {
                // Only the first contents node is read.
                Page titleNode = nodes.get(0);
                List<Page> widgets = titleNode.getCartridge("widget");
                List<AppItem> items = new ArrayList<>();
                for (Page widget : widgets) {
                    Map<String, Object> widgetParams = widget.getContext();
                    // Widgets without a context are skipped.
                    if (widgetParams != null) {
                        AppItem item = ((List<AppItem>) widgetParams.get("image")).get(0);
                        items.add(item);
                    }
                }

                images = items;
            }

            listener.onLoaded(this);

        }catch (IndexOutOfBoundsException e){
            listener.onError(new Result.EmptyResult());
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
            listener.onError(new Result.EmptyResult());
        }
    }

    @Override
    public String getTemplateId() {
        return "main_dynamic_slot";
    }

}
