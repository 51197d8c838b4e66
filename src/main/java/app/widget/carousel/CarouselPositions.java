package app.widget.carousel;

import android.widget.Adapter;

/**
 * Finds the position nearest the middle of the adapter that is a multiple of the period.
 */
public class CarouselPositions {

    /**
     * Example: 10 items and period 3 give middle 5, remainder 2, result 3. A null adapter gives
     * count 0, and a period of 0 or less gives 0.
     */
    public static int centerPosition(Adapter adapter, int period) {
        int result = 0;
        int adapterCount = adapter != null ? adapter.getCount() : 0;
        int middlePosition = adapterCount / 2;
        if (period > 0) {
            int remainder = middlePosition % period;
            result = middlePosition - remainder;
        }
        return result;
    }
}
