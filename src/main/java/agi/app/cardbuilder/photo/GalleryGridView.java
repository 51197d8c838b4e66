package agi.app.cardbuilder.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that paints a background repeating image on the scrollable area of the view.
 */
public class GalleryGridView extends GridView {

    public Bitmap tileBitmap;
    public int tileWidth;
    public int rowHeight;

    public GalleryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GalleryGridView(Context context) {
        super(context);
    }

    /**
     * Initialize the tile size.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        getResources();
        tileWidth = tileBitmap.getWidth();
    }

    /**
     * Populate the background with the tile.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Tiles start below the first visible child's bottom, or at 0 when there are no children.
        int paddingTop = getChildCount() > 0 ? getChildAt(0).getBottom() : 0;

        //get row height either from child or view height
        if (getChildCount() == 0) {
            // With no children the row height is a quarter of the view height.
            rowHeight = getHeight() / 4; // Just a standard guess
        }
        else {
            rowHeight = getChildAt(0).getHeight();
        }

        // The vertical step includes the view's padding. With a 100 px row and 8 px top and bottom
        // padding, a tile is drawn every 116 px.
        int rowHeightPlusPaddings = getPaddingTop() + rowHeight + getPaddingBottom();
        int height = getMeasuredHeight();
        Bitmap bitmap = this.tileBitmap;
        int scrollWidth = getWidth();
        for (int x = 0; x < scrollWidth; x += tileWidth) {
            for (int y = paddingTop; y < height; y += rowHeightPlusPaddings) {
                canvas.drawBitmap(bitmap, x, y, null);
            }
        }
        // Called after tiling so that the grid items paint over the background.
        super.dispatchDraw(canvas);
    }

    /**
     * Disable the bottom fading edge.
     */
    @Override
    public float getBottomFadingEdgeStrength() {
        return 0.0f;
    }
}
