package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.catalog.AppItem;

/**
 * Values are fixed at construction. Clearing the parser's data later does not change them.
 */
public class DeepLinkData {

    public final IntentParser parser;
    public final String contentId;
    public final String location;
    public final String title;
    public boolean consumed = false;

    public DeepLinkData(final Context context, final Intent intent) {

        this.parser = new IntentParser(context, intent);
        final String contentId = this.parser.getContentId();

        // an empty content id is stored as null
        this.contentId = "".equals(contentId) ? null : contentId;

        // With no content id, the check below compares against the text "null".
        final String location = parser.getLocation();

        // a location ending with the content id is treated as blank
        this.location = location.endsWith(String.valueOf(this.contentId)) ? "" : location;
        this.title = parser.getTitle();
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The constructor never stores "", so this amounts to a null check.
     */
    public boolean hasContentId() {
        return (contentId != null && !"".equals(contentId));
    }

    /**
     * consumes this deep link's content data (exactly once), creating an item from it
     */
    public AppItem consumeProduct() {
        AppItem result = null;

        // Returns null when the link is already consumed or has neither a location nor an id.
        if (canConsume()) {

            // create a new item and store its basic attributes
            result = new AppItem();
            result.setTitle(title);
            result.setId(contentId);
            result.setClickUrl(location);
            consumed = true;

            // purge all its used content data
            parser.clearData();
        }

        return result;
    }

    public boolean canConsume() {
        return (
            !consumed && (!TextUtils.isEmpty(location) || !TextUtils.isEmpty(contentId))
        );
    }
}
