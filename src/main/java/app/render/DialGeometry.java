/*
 * Maps screen pixel coordinates into the normalized space used for the dial's quads, and builds
 * QuadMesh corners from normalized rectangles. The constructor subtracts the offsets from the
 * frustum size to get the usable area, then derives its centre, its half extents and the ratio
 * between them.
 */
package app.render;

import android.graphics.PointF;
import android.graphics.RectF;

public class DialGeometry extends RotaryDial
{
    public final float halfHeight;
    public final float halfWidth;
    public final float centerX;
    public final float centerY;
    public final float ratio;

    public DialGeometry(int width, int height, int frustumHeight, int frustumWidth, int offsetTop, int offsetRight, int offsetBottom, int offsetLeft)
    {
        super(width, height);

        // For example, with frustumHeight 1000, frustumWidth 500 and no offsets: dialHeight is 500
        // and dialWidth is 1000, so ratio is 0.5, halfHeight 500, halfWidth 250, centerX 500 and
        // centerY 250.
        float dialHeight = frustumWidth - offsetRight - offsetLeft;
        float dialWidth = frustumHeight - offsetTop - offsetBottom;
        ratio = dialHeight / dialWidth;

        halfHeight = dialWidth / 2;
        halfWidth = dialHeight / 2;
        centerX = frustumHeight / 2f;
        centerY = frustumWidth / 2f;
    }

    public PointF toNormalized(PointF screen)
    {
        float x = (screen.x - centerX) / halfHeight;
        // y is negated so that screen y, which grows downward, grows upward here, and is then
        // scaled by ratio. With the constructor example, the point (1000, 0) maps to (1, 0.5).
        float y = (-(screen.y - centerY) / halfWidth) * ratio;

        return new PointF(x, y);
    }

    public RectF toNormalizedRect(RectF screenRect)
    {
        float left = (screenRect.left - centerX) / halfHeight;
        float right = (screenRect.right - centerX) / halfHeight;
        float top = (-(screenRect.top - centerY) / halfWidth) * ratio;
        float bottom = (-(screenRect.bottom - centerY) / halfWidth) * ratio;

        RectF normalizedRect = new RectF(left, top, right, bottom);
        // Negation swaps which edge is larger, so sort restores top <= bottom.
        normalizedRect.sort();

        return normalizedRect;
    }

    public QuadMesh toQuad(RectF normalizedRect)
    {
        float x = normalizedRect.left;
        float width = normalizedRect.width();
        float y = normalizedRect.bottom;
        float height = normalizedRect.height();

        // The corners run (left, bottom), (left, top), (right, top), (right, bottom), all at z 0,
        // because bottom minus height equals top once the rectangle is sorted.
        float[] coords = new float[]{
            x, y, 0,
            x, y - height, 0,
            x + width, y - height, 0,
            x + width, y, 0,
        };

        return new QuadMesh(coords);
    }
}
