/*
 * Lets callers choose which RelativeLayoutRenderer subclass is built for a layout and listener;
 * the default factory holds a context and builds a plain RelativeLayoutRenderer with it on each
 * create call.
 */
package app.draft;

import android.content.Context;
import android.widget.RelativeLayout;

public interface RendererFactory<T extends RelativeLayoutRenderer> {

    public T create(final RelativeLayout layout, final RelativeLayoutRenderer.RelativeLayoutListener listener);

    public static class DefaultRendererFactory implements RendererFactory<RelativeLayoutRenderer> {

        public final Context context;

        public DefaultRendererFactory(final Context context) {
            this.context = context;
        }

        @Override
        public RelativeLayoutRenderer create(final RelativeLayout layout, final RelativeLayoutRenderer.RelativeLayoutListener listener) {
            return new RelativeLayoutRenderer(context, layout, listener);
        }
    }
}
