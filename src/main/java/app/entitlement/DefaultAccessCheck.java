/*
 * Answers at once with the base rule: an item needs a path and must be unlocked or marked
 * accessible.
 */
package app.entitlement;

import agi.client.types.User;

import app.catalog.ContentItem;

/**
 * Checks entitlement for a default user
 *
 */

public class DefaultAccessCheck extends AccessCheck {

    public DefaultAccessCheck(User user) {
        super(user);
    }

    @Override
    public void checkAccess(ContentItem item, AccessCallback callback) {
        callback.onResult(item, hasAccess(item));
    }
}
