/*
 * A GridView that reports each finished layout pass over its children to an optional listener and
 * never draws a bottom fading edge.
 */
package agi.app.categories;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import app.callback.Listener;

public class ShelvesView extends GridView {

    public Listener onLayoutChildrenListener;

    public ShelvesView(Context context) {
        super(context);
    }

    public Listener getOnLayoutChildrenListener() {
        return onLayoutChildrenListener;
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        // The listener runs after super has positioned the children, so it sees the laid-out grid;
        // when no listener is set, nothing extra happens.
        if (onLayoutChildrenListener != null) {
            onLayoutChildrenListener.onComplete();
        }
    }

    public void setOnLayoutChildrenListener(Listener listener) {
        this.onLayoutChildrenListener = listener;
    }

    public ShelvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelvesView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        // A strength of zero means no fade is drawn at the bottom edge, whatever the scroll
        // position.
        return 0f;
    }
}
