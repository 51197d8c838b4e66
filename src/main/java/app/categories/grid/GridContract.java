/*
 * Defines what a grid presenter must do: bind itself into a host container, refresh, and clear. It
 * also holds the types the presenters share. A PresenterFactory picks a presenter for a
 * GridConfig. GridOptions carries the list and grid flags. GridHost holds the target container,
 * the display options and the pending access result. A Builder gathers values and freezes them
 * into a GridConfig. Callers are expected to bind before they refresh or clear, because refresh
 * and clear work on the views and adapter that bind sets up.
 */
package app.categories.grid;

import agi.app.categories.views.ViewType;
import agi.app.purchase.ProductState;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.catalog.AppItem;
import app.categories.list.ContentView;
import app.catalog.presenter.ContentSource;
import app.entitlement.AccessCheck;
import app.template.Template;

import java.util.List;

public interface GridContract {

  /**
   * Places the presenter's views inside host's container and wires item clicks to listener.
   */
  void bind(GridHost host, ContentView.ContentListener listener);

  /**
   * Redraws views that bind already created, and stores the given host for later use.
   */
  void refresh(GridHost host);

  void clear();

  /**
   * Builds presenters from a GridConfig. isReady lets callers check a setting before choosing
   * which create method to call.
   */
  interface PresenterFactory {
      boolean isReady();

      GridContract createPresenter(GridConfig config);

      GridContract createListPresenter(GridConfig config);

      GridContract createCardPresenter(GridConfig config);

      GridContract createFilteredPresenter(String tag, List<AppItem> items);
  }

  /**
   * Both flags start false. ViewBuilder sets them and reads the pair to pick which ContentView to
   * build.
   */
  class GridOptions {
      public boolean listView = false;
      public boolean gridView = false;
  }

  /**
   * Mutable state shared by a view and all the presenters it binds. It holds the container they
   * add views to, the display options, and the access result that is loaded before templates
   * refresh.
   */
  class GridHost {

      private GridContract.GridOptions presenter;
      private AccessCheck pending;
      private final ViewGroup container;

      /**
       * Leaves the pending access null until setPending is called.
       */
      public GridHost(ViewGroup container, ContentSource rootFactory) {
          this(container, rootFactory, null);
      }

      public GridHost(ViewGroup container, ContentSource rootFactory, AccessCheck pending) {
          this.container = container;
          this.pending = pending;
      }

      public AccessCheck getPending() {
          return pending;
      }

      public GridContract.GridOptions getPresenter() {
          return presenter;
      }


      public ViewGroup getContainer() {
          return container;
      }

      /**
       * Gives the window root, so presenters can reach views such as the view toggle that live
       * outside the container.
       */
      public View getRootView() {
          return container.getRootView();
      }

      public void setPending(AccessCheck pending) {
          this.pending = pending;
      }

      public void setPresenter(GridContract.GridOptions presenter) {
          this.presenter = presenter;
      }
  }

  class Builder {

    private Context context;
    private List<ProductState> items;
    private ViewType viewType;
    private Template category;
    private GridHost host;
    private String tag;

    /**
     * Copies the current field values into a new GridConfig. Setters called afterwards do not
     * change configs that were already built.
     */
    public GridConfig build() {
        return new GridConfig(this);
    }

    public Context getContext() {
        return context;
    }

    public List<ProductState> getItems() {
        return items;
    }

    public GridHost getHost() {
        return host;
    }

    public String getTag() {
        return tag;
    }

    public Template getCategory() {
        return category;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public Builder setContext(Context context) {
        this.context = context;
        return this;
    }

    public Builder setItems(List<ProductState> items) {
        this.items = items;
        return this;
    }

    public Builder setHost(GridHost host) {
        this.host = host;
        return this;
    }


    public Builder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Builder setCategory(Template template) {
        this.category = template;
        return this;
    }

    public Builder setViewType(ViewType viewType) {
        this.viewType = viewType;
        return this;
    }

  }

  class GridConfig {
    public final Context context;
    public final List<ProductState> items;
    public final GridHost host;
    public final String tag;
    public final Template category;

    /**
     * Each field is read once through the builder's getters, so the config keeps the builder's
     * values as they were at build time.
     */
    public GridConfig(Builder b) {
        this.context = b.getContext();
        this.category = b.getCategory();
        this.tag = b.getTag();
        this.items = b.getItems();
        b.getViewType();
        this.host = b.getHost();
    }
  }
}
