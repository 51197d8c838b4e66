/*
 * Builds a ContentView for one loaded page from the root session, the optional content item and
 * the page's loaded templates. It inflates the content layout and hands its content_root view to a
 * ViewBuilder. Grid or list mode is switched on when any template's renderer asks for it.
 */
package app.categories.view.loader;

import agi.app.R;
import agi.client.catalog.Content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.catalog.Session;
import app.catalog.presenter.ContentSource;
import app.categories.list.ContentView;
import app.categories.list.ViewBuilder;
import app.template.Template;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class ContentViewFactory {

    @Inject
    protected ContentSource dataSource;

    private final Context context;

    @Nullable
    private ViewGroup mParent;

    public ContentViewFactory(Context context) {
        this.context = context;
    }

    public ContentView createView(
            Session root,
            @Nullable Content content,
            List<Template> categories) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching; the returned view is replaced by its content_root child,
        // which must be a ViewGroup.
        View view = inflater.inflate(R.layout.categories_contentview, mParent, false);
        view = view.findViewById(R.id.content_root);

        ViewBuilder builder = new ViewBuilder(context, (ViewGroup) view, dataSource);
        builder.setConfig(root);
        builder.setContent(content);
        builder.setCategories(categories);

        // Modes add up: one grid template and one list template enable both.
        for (Template category : categories) {
            if (category.getRenderer().gridView) {
                builder.withGridMode();
            }
            if (category.getRenderer().listView) {
                builder.withListMode();
            }
        }
        mParent = null;

        return builder.build();

    }
}
