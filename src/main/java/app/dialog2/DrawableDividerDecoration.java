/*
 * Draws a given drawable as a divider under each visible child of a RecyclerView. Each divider
 * spans the list's width inside its left and right padding. getItemOffsets reserves the drawable's
 * intrinsic height above every item, while onDraw places each divider just below its child's
 * bottom margin.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DrawableDividerDecoration extends DividerItemDecoration {

    public Drawable divider;

    public DrawableDividerDecoration(Context context, Drawable divider) {
        // Orientation 0 is the superclass's horizontal constant; offsets and drawing here are
        // computed by this class.
        super(context, 0);
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the top offset is replaced; the other sides keep whatever the superclass set.
        outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child with bottom 200 and bottomMargin 8 and a 4px-high drawable gets a
            // divider from y 208 to 212.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
