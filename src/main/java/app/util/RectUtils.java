package app.util;

import android.graphics.RectF;

public class RectUtils {
    
    /**
     * Returns a rectangle with the source's top, bottom and height and a width of
     * 394/221 of that height, centered horizontally in the destination's width.
     * 
     * @param destination The rectangle whose width the result is centered in.
     * @param source The source rect.
     */
    public static RectF aspectCropRect(RectF destination, RectF source) {
        // Example: a source 221 high gives w = 394. With a destination 500 wide, x = 53. x goes
        // negative when w exceeds the destination width.
        float w = source.height() * 394.0F / 221.0F;

        float x = (destination.width() - w) / 2f;
        float y = source.top;
        return new RectF(x, y, x + w, source.bottom);
    }

}
