/*
 * Switches a badge between visible and GONE, so a hidden badge takes no layout space.
 */
package app.categories.list;

import android.view.View;
import android.widget.ImageView;

/**
 * Shows a card's "new" badge for featured content and hides it otherwise.
 */
public final class BadgeUtils {

    public static void setBadgeVisible(boolean visible, ImageView badge) {
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
