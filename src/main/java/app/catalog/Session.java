/*
 * Root of a loaded catalog: its categories, products and pages are fixed at construction, and each
 * receives this session. It collects the SKUs that items register as pending. Through
 * PurchaseCheck, it asks the purchase manager for details of the SKUs not yet recorded, then calls
 * back. Purchase details live in a static map, so every Session instance reads and writes the same
 * records. Expiry covers the refresh time and every category, available product and page.
 */
package app.catalog;

import agi.billing.PurchaseManager;

import app.catalog.presenter.ContentSource;

import billing.offer.ValueCallback;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {

    public List<Page> getPages() { return pages; }
    public Map<String, SkuDetails> getPurchases() { return purchases; }
    public List<ContentItem> getProducts() { return products; }
    public List<ContentDetails> getCategories() { return categories; }
    public long getLastRefresh() { return lastRefresh; }

    public void recordPurchase(String sku, SkuDetails purchase) {
        purchases.put(sku, purchase);
    }

    public void addPendingSku(String sku) {
        if (sku != null) {
            pendingSkus.add(sku);
        }
    }

    /**
     * Returns null when there are no products, otherwise a new list of the products whose
     * isAvailable is true.
     */
    public List<ContentItem> getAvailableProducts() {
        if (getProducts() == null) {
            return null;
        }

        List<ContentItem> availableProducts = new ArrayList<>();
        for (ContentItem product : getProducts()) {
            if (product.isAvailable()) {
                availableProducts.add(product);
            }
        }
        return availableProducts;
    }

    public SkuDetails getPurchase(String sku) {
        return purchases.get(sku);
    }
    /**
     * Pending SKUs minus those already recorded, returned as a new set, so changing the result
     * leaves pendingSkus untouched.
     */
    public Set<String> getMissingSkus() {
        Set<String> missing = new HashSet<String>(pendingSkus);
        missing.removeAll(purchases.keySet());
        return missing;
    }

    public boolean isExpired() {
        return isExpiredAt(System.currentTimeMillis() / 1000);
    }

    /**
     * Expired when more than 900 seconds (LIFETIME_SECONDS) have passed since lastRefresh, for
     * example refreshed at 0 and checked at 901. Products that are not available are never
     * checked.
     */
    public boolean isExpiredAt(long time) {
        // Root refresh timer expired
        if (time - getLastRefresh() > LIFETIME_SECONDS) {
            return true;
        }

        // Child categories expired
        if (getCategories() != null) {
            for (ContentDetails category : getCategories()) {
                if (category.isExpiredAt(time)) {
                    return true;
                }
            }
        }

        // Child products expired
        if (getAvailableProducts() != null) {
            for (ContentItem product : getAvailableProducts()) {
                if (product.isExpiredAt(time)) {
                    return true;
                }
            }
        }

        // Child pages expired
        if (getPages() != null) {
            for (Page page: getPages()) {
                if (page.isExpiredAt(time)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setLastRefresh(long lastRefresh) {
        this.lastRefresh = lastRefresh;
    }

    public void checkPurchases(final PurchaseCheck callback) {
        callback.syncPurchases(this);
    }
    public void render(ContentSource contentSource) {}

    /**
     * Subclasses supply onPurchasesReady, which syncPurchases calls either directly or from the
     * manager's callback once the returned details are recorded.
     */
    public static abstract class PurchaseCheck {
        public Session session;
        public final PurchaseManager purchaseManager;

        public PurchaseCheck(PurchaseManager purchaseManager) {
            this.purchaseManager = purchaseManager;
        }
        public abstract void onPurchasesReady();

        public void syncPurchases(Session session) {
            final Set<String> skus = session.getMissingSkus();

            // Stored so the anonymous callback can record its results into the session being
            // synced.
            this.session = session;

            final Map<String, SkuDetails> purchases = session.getPurchases();

            boolean haveAllPurchases = true;
            for (String sku : skus) {
                if (!purchases.containsKey(sku)) {
                    haveAllPurchases = false;
                    break;
                }
            }

            // Only query the service when some SKUs are missing
            if (!haveAllPurchases) {
                // With no support, no configuration or nothing to ask for, the caller is notified
                // at once and no purchases are recorded.
                if (purchaseManager.isSupported() && purchaseManager.isConfigured() && skus.size() > 0) {
                    purchaseManager.getProductsBySku(new ArrayList<String>(skus), new ValueCallback<Map<String, SkuDetails>>() {
                        public void accept(Map<String, SkuDetails> p) {
                            // Every returned entry is recorded; SKUs the manager leaves out stay
                            // missing for the next sync.
                            for (Map.Entry<String, SkuDetails> entry : p.entrySet()) {
                                PurchaseCheck.this.session.recordPurchase(entry.getKey(), entry.getValue());
                            }
                            PurchaseCheck.this.onPurchasesReady();
                        }
                    });
                } else {
                    onPurchasesReady();
                }
            } else {
                onPurchasesReady();
            }
        }
    }

    public Session(final List<ContentDetails> categories,
                             final List<ContentItem> products,
                             final List<Page> pages) {
        this.categories = categories;
        this.products = products;
        this.pages = pages;

        // Each child gets this session; for pages, this also reaches their cartridges and context
        // items.
        if (categories != null) {
            for (ContentDetails category : categories) {
                category.setSession(this);
            }
        }
        if (this.products != null) {
            for (ContentItem product : products) {
                product.setSession(this);
            }
        }
        if (this.pages != null) {
            for (Page page : pages) {
                page.setSession(this);
            }
        }
    }

    public final List<ContentDetails> categories;
    public final List<ContentItem> products;
    public final List<Page> pages;

    public long lastRefresh;
    /**
     * SKUs registered by items through addPendingSku; the set drops duplicates.
     */
    public Set<String> pendingSkus = new HashSet<String>();
    /**
     * Static, so there is one map for the whole process, filled by recordPurchase.
     */
    public static Map<String, SkuDetails> purchases = new HashMap<>();

    /**
     * Fifteen minutes in seconds, also used by Page; all time arguments are epoch seconds to
     * match.
     */
    static final int LIFETIME_SECONDS = 15 * 60;
}
