/*
 * Holds the context, content, container and listener that each content view needs. clear is an
 * empty hook for subclasses.
 */
package app.categories.list;

import agi.client.catalog.Content;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ContentViewBase implements ContentView {

    private final Context context;
    protected Content content;
    private final ViewGroup container;
    /**
     * Null until setListener is called. CategoryView passes whatever is set here to its templates
     * when it binds them.
     */
    private ContentListener listener;

    public ContentViewBase(Context context,Content content, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.content = content;
    }

    @Override
    public void clear() {
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public ContentListener getListener() {
        return listener;
    }

    public Content getContent() {
        return content;
    }

}
