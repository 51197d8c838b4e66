/*
 * Offsets the first carousel item at its start and the last item at its end, so that each can be
 * centered on screen; middle items keep zero offsets. The inset is half the screen width minus
 * half the item's layout-params width, and the screen width is read from the default display on
 * every call.
 */
package app.featured;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselSpacingDecoration extends RecyclerView.ItemDecoration {

    public Context context;

    public CarouselSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                   RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // inset the first and last items so they can sit in the screen center
        final int width = (int) (getScreenWidth() / 2.0f) - view.getLayoutParams().width / 2;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // For screen width 1080 and item width 600, the inset is 540 - 300 = 240 px, and the
        // margin on that edge is zeroed so only the inset spaces it. With a single item only the
        // first branch runs, so that item gets only a start inset.
        if (parent.getChildAdapterPosition(view) == 0) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = 0;
            setEdgeInset(outRect, width, true);
        } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = 0;
            setEdgeInset(outRect, width, false);
        }
    }

    public final int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public final void setEdgeInset(Rect outRect, int inset, boolean start) {
        if (start) {
            // Sets only one side of outRect; the other sides keep the offsets set before this
            // call.
            outRect.left = inset;
        }
        else {
            outRect.right = inset;
        }
    }
}
