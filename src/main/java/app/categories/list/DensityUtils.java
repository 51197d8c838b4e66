/*
 * Picks the display density used to request thumbnails. It adds a resource offset to the device
 * density and caps the sum at a resource maximum. If the cap is not reached, it steps up one
 * bucket on extra-large screens, and on large screens only for the device products matched below.
 */
package app.categories.list;

import agi.app.R;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DensityUtils {

    public static int computeDensity(Context context) {
        int density;
        int maxDensity = context.getResources().getInteger(R.integer.adjusted_density_max);

        int proxyDpi = context.getResources().getDisplayMetrics().densityDpi +
                context.getResources().getInteger(R.integer.api_proxy_dpi_offset);

        // For example, if the device density is 160, the offset is 0 and the maximum is 320, this
        // gives 160. On an extra-large screen it then becomes 240 through mapDensity.
        density = Math.min(proxyDpi, maxDensity);
        // Hitting the cap returns at once, so a capped value is never stepped up past the maximum.
        if ( density == maxDensity ) {
            return density;
        }
        // The mask keeps only the screen-size bits of screenLayout. Small and normal sizes fall
        // through the switch unchanged.
        int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if ( isKindleDevice() ) {
                    density = mapDensity(density);
                }
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                density = mapDensity(density);
                break;
        }
        return density;
    }

    // Nook Color, Blaze and Kindle devices
    public static boolean isKindleDevice() {
        // Compares Build.PRODUCT in lower case using the root locale, so the result does not
        // depend on the device language.
        return Build.PRODUCT.toLowerCase(Locale.ROOT).equals("nookcolor") ||
                Build.PRODUCT.toLowerCase(Locale.ROOT).equals("blaze") ||
                Build.PRODUCT.toLowerCase(Locale.ROOT).contains("kindle");
    }

    // steps the density up one bucket; other values are returned unchanged
    private static int mapDensity(int density) {
        // Only the exact values 120, 160 and 240 are mapped. A density such as 213 after the
        // offset comes back unchanged.
        int adjusted = density;
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                adjusted = DisplayMetrics.DENSITY_HIGH;
                break;

            case DisplayMetrics.DENSITY_LOW:
                adjusted = DisplayMetrics.DENSITY_MEDIUM;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                adjusted = DisplayMetrics.DENSITY_XHIGH;
                break;
        }
        return adjusted;
    }

}
