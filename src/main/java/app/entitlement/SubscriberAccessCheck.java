package app.entitlement;

import agi.client.types.User;

import app.catalog.ContentItem;

/**
 * Checks entitlement for a subscriber user
 *
 */

public class SubscriberAccessCheck extends AccessCheck {

    public SubscriberAccessCheck(User user) {
        super(user);
    }

    /**
     * Always reports true, even for a null item, without reading any item flags.
     */
    @Override
    public void checkAccess(ContentItem item, AccessCallback callback) {
        /* subscribers have access to all content */
        callback.onResult(item, true);
    }
}
