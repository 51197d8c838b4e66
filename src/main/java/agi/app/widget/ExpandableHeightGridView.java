/*
 * Lets a grid report the full height of its content instead of the height its parent offers,
 * switched on through setExpanded.
 */
package agi.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that, once expanded, measures to the height of all its rows, so that it can sit in a
 * scrolling parent and show every item instead of scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * Off by default, so the grid measures like a plain GridView until setExpanded(true).
     */
    public boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next measure pass; it does not request a layout itself.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest height a measure spec holds, so every row is laid out.
            int allRows = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, allRows);
            // Writes the measured height into the layout params so the parent lays the grid out at
            // that height. getLayoutParams must not be null here, so the view has to be in a
            // parent.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
