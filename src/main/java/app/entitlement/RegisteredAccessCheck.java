/*
 * Access check for registered users that tries, in order, an active subscription, the local rule
 * or ownership of the item's SKU, and then the item's parent product. checkAccess loads the
 * subscription once and caches it in checked and entitled, and later calls reuse that result. When
 * the item is not allowed locally, its parent SKU is checked against the owned products. Failing
 * that, the parent is fetched from the content source and run through checkAccess again.
 */
package app.entitlement;

import agi.billing.PurchaseManager;
import agi.client.types.User;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentSource;

/**
 * Checks a user's entitlement for a tile
 *
 */

public class RegisteredAccessCheck extends AccessCheck {

    public final PurchaseManager purchaseManager;
    public final ContentSource store;

    public boolean checked = false; // Remote entitlement has been checked
    public boolean entitled = false; // User has remote entitlement

    public RegisteredAccessCheck(User user, ContentSource contentSource, PurchaseManager purchaseManager) {
        super(user);
        this.purchaseManager = purchaseManager;
        this.store = contentSource;
    }

    @Override
    public void checkAccess(final ContentItem item, final AccessCallback callback) {
        // A null purchaseManager skips the subscription lookup and leaves entitled false.
        if (checked || purchaseManager == null) {
            checkEntitlement(item, callback);
        } else {
            purchaseManager.loadSubscription(result -> {
                entitled = result.isActive();
                checked = true;
                checkEntitlement(item, callback);
            });
        }
    }

    public Boolean getEntitled() {
        return entitled;
    }

    /**
     * Check if tile entitlement is available locally
     */
    public final void checkEntitlement(ContentItem item, AccessCallback callback) {
        // An active subscription grants access to every item.
        if (entitled) {
            callback.onResult(item, true);
            return;
        }

        boolean allowed = isEntitled(item);
        if (allowed) {
            callback.onResult(item, allowed);
        } else {
            fetchEntitlement(item, callback);
        }
    }

    /**
     * Check tile entitlement remotely
     */
    public final void fetchEntitlement(ContentItem item, AccessCallback callback) {
        String itemSku = item.getParentSku();
        // Without a parent SKU there is nothing further to try, so the local result is returned
        // again.
        if (itemSku == null || "".equals(itemSku)) {
            callback.onResult(item, isEntitled(item));
        } else {
            boolean allowed = user.ownsProduct(itemSku);
            if (allowed) {
                callback.onResult(item, allowed);
            } else {
                store.fetchContent(itemSku, new ContentCallbackAdapter() {
                    @Override
                    public void onContentLoaded(ContentItem i) {
                        boolean isAllowed = isAllowed(RegisteredAccessCheck.this, i);
                        if (isAllowed) {
                            callback.onResult(i, isAllowed);
                        } else {
                            // The parent goes through checkAccess, so its own parent is tried
                            // next, and the chain ends at an item without a parent SKU. The
                            // callback then receives the parent item, not the item first asked
                            // about.
                            RegisteredAccessCheck.this.checkAccess(i, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * One of several checks to see if user is entitled for a tile
     */
    public final boolean isEntitled(ContentItem item) {
        // A null item counts as entitled. Otherwise the base rule or ownership of the item's own
        // SKU decides.
        return item == null || hasAccess(item) || user.ownsProduct(item.getSku());
    }

    public static boolean isAllowed(RegisteredAccessCheck check, ContentItem item) {
        return check.isEntitled(item);
    }

}
