/*
 * Subcategory view that shows the view toggle and uses the product grid layout and container in
 * place of the category list ones. It can also report whether any of its templates is a banner
 * pack.
 */
package app.categories.list;

import agi.app.R;

import android.view.View;

import app.template.Template;

import java.util.List;

public class BannerView extends SubcategoryView {

    public BannerView(ViewBuilder builder) {
        super(builder);
    }

    @Override
    protected void updateViewToggle() {
        // The toggle sits outside the container, so it is looked up from the window root. Layouts
        // that have no toggle are skipped without error.
        View container = getContainer().getRootView();
        View toggle = container.findViewById(R.id.view_toggle);
        if ( toggle != null ) {
            toggle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.products_gridview_root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.products_gridview_layout;
    }

    /**
     * Scans the templates in order and stops at the first one whose template id is
     * "pack_banner_with_button". An empty list gives false.
     */
    public boolean hasBannerPack() {
        List<Template> children = getCategories();
        boolean hasBanner = false;
        for (Template child : children) {
            String id = child.getTemplateId();
            if ("pack_banner_with_button".equals(id)) {
                hasBanner = true;
                break;
            }
        }
        return hasBanner;
    }
}
