/*
 * Computes a density value for the device. It adds a resource-defined offset to the real
 * densityDpi and caps the sum at a resource-defined maximum. It then steps the value up one bucket
 * on extra-large screens, or on large screens whose product name matches the listed devices. The
 * upscale step and the device check can also be called on their own.
 */
package app.render3;

import agi.product.R;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DensityHelper {
	public static int getAdjustedDensity(Context context) {
		final int adjustedMax = context.getResources().getInteger(R.integer.adjusted_density_max);
		final int actual = context.getResources().getDisplayMetrics().densityDpi;
		int adjusted = context
			.getResources()
			.getInteger(R.integer.api_proxy_dpi_offset);

		final int total = actual + adjusted;
		int newDensity = Math.min(total, adjustedMax);
		// Upscaling runs only when the cap was not reached. For example, 160 plus an offset of 0
		// with a maximum of 320 gives 160, which becomes 240 on an xlarge screen.
		if (newDensity != adjustedMax) {
			switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
					newDensity = upscaleDensity(newDensity);
					break;
				}
				case Configuration.SCREENLAYOUT_SIZE_LARGE: {
					if (isKindleDevice()) {
						newDensity = upscaleDensity(newDensity);
					}
					break;
				}
			}
		}

		return newDensity;
	}

	public static int upscaleDensity(int adjustedDensity) {
		switch (adjustedDensity) {
			case DisplayMetrics.DENSITY_MEDIUM: {
				return DisplayMetrics.DENSITY_HIGH;
			}
			case DisplayMetrics.DENSITY_HIGH: {
				return DisplayMetrics.DENSITY_XHIGH;
			}
			case DisplayMetrics.DENSITY_LOW: {
				return  DisplayMetrics.DENSITY_MEDIUM;
			}

		}

		// Any value other than the low, medium and high buckets is returned unchanged, including
		// an odd sum produced by the offset.
		return adjustedDensity;
	}

	public static boolean isKindleDevice() {
		// The product name is lowercased with Locale.ROOT. Two names must match exactly and the
		// third needs only to appear as a substring.
		return (Build.PRODUCT.toLowerCase(Locale.ROOT).equals("nookcolor"))
			|| (Build.PRODUCT.toLowerCase(Locale.ROOT).equals("blaze"))
			|| (Build.PRODUCT.toLowerCase(Locale.ROOT).contains("kindle"));
	}
}
