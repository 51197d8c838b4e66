/*
 * Decides whether a user may open a content item and delivers the answer through AccessCallback,
 * so subclasses can finish asynchronously. The base class holds the user and the local rule in
 * hasAccess. AccessCheckFactory picks the subclass by user type, and registered users get a check
 * that also consults purchases and a content source. Two checks are equal when they are the same
 * class with the same user id and the same owned products.
 */
package app.entitlement;

import agi.billing.PurchaseManager;
import agi.client.types.User;

import android.content.Context;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.ContentSource;

/**
 * Base class for checking user's access permission for a tile
 *
 */

public abstract class AccessCheck {

    public final User user;

    public AccessCheck(User user) {
        this.user = user;
    }

    public abstract void checkAccess(ContentItem item, AccessCallback callback);


    public interface AccessCallback {
        void onResult(ContentItem item, Boolean result);
    }

    /**
     * Tiles with a locked flag have restricted access.
     *
     * @param item The ContentItem.
     * @return boolean True if user has access to the tile, otherwise false.
     */
    public boolean hasAccess(ContentItem item) {
        // An item needs a path and must be either unlocked or marked accessible; a null item never
        // has access.
        return item != null && (item.isAccessible() || !item.isLocked()) && item.hasPath();
    }

    /* Null-safe equality check */
    public final boolean objectsEqual(Object a, Object b) {
        return a != null ? a.equals(b) : b == null;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares classes instead of using instanceof, so checks of different subclasses never
        // compare equal.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        AccessCheck rhs = (AccessCheck) obj;
        return objectsEqual(user.getId(), rhs.user.getId())
            && objectsEqual(user.getOwnedProducts(), rhs.user.getOwnedProducts());
    }


    public static class AccessCheckFactory {
        public final Context appContext;
        public final PurchaseManager purchaseManager;

         public AccessCheckFactory(Context appContext) {
            this.appContext = appContext;
            purchaseManager = PurchaseManager.getInstance(appContext);
        }

        /**
         * create builds the check for a new User object rather than for any user already loaded.
         */
        public AccessCheck create(ContentSource store) {
            User user = new User();
            return createFor(user, store);
        }

        public AccessCheck createFor(User user, ContentSource store) {
            // A null source is replaced by a new ContentPresenter built on the stored context.
            ContentSource contentSource = store != null ? store : new ContentPresenter(appContext);
            switch (user.getType()) {
                case REGISTERED:
                    return new RegisteredAccessCheck(user, contentSource, purchaseManager);
                case SUBSCRIBER:
                    return new SubscriberAccessCheck(user);
                default:
                    return new DefaultAccessCheck(user);
            }
        }

    }
}
