/*
 * A category that also holds child categories and a product list, kept in step with its own
 * subtitle path and its session. The subtitle acts as a path: once at construction and whenever it
 * is set, each child category's subtitle becomes this path plus the child's title. Setting the
 * session, or setting products while a session exists, hands the session to the children and
 * products. Expiry checks cover the section, its child categories and its products.
 */
package app.catalog;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Section extends ContentDetails  {

    public final List<ContentDetails> childCategories;
    public List<ContentItem> products;

    /**
     * Runs both propagation steps once, using whatever subtitle and session the super constructor
     * leaves in place.
     */
    public Section(ContentDetails templateDetails, List<ContentDetails> childCategories, List<ContentItem> products) {
        super(templateDetails);
        this.childCategories = childCategories;
        this.products = products;

        updateChildPaths();
        attachToSession();
    }

    public List<ContentItem> getProducts() { return products; }
    /**
     * Returns a new list, which is empty rather than null when no products are set.
     */
    public List<ContentItem> getAvailableProducts() {
        List<ContentItem> availableProducts = new ArrayList<>();

        if (getProducts() != null) {
            for (ContentItem product : getProducts()) {
                if (product.isAvailable()) {
                    availableProducts.add(product);
                }
            }
        }

        return availableProducts;
    }
    public List<ContentDetails> getChildCategories() { return childCategories; }

    /**
     * A null list is stored as it is. When this section has no session, the products keep whatever
     * session they had.
     */
    public void setProducts(List<ContentItem> products) {
        this.products = products;
        if (this.products != null && getSession() != null) {
            Session session = getSession();
            for (ContentItem item : this.products) {
                item.setSession(session);
            }
        }
    }

    public final void attachToSession() {
        Session session = getSession();
        if (session != null) {

            if (getChildCategories() != null) {
                for (ContentDetails category : getChildCategories()) {
                    category.setSession(session);
                }
            }
            if (getProducts() != null) {
                for (ContentItem product : getProducts()) {
                    product.setSession(session);
                }
            }
        }
    }

    public final void updateChildPaths() {
        String subtitle = getSubtitle();
        // Treats / as the root so children become /Title rather than //Title; a subtitle of /cards
        // with a child titled Birthday gives /cards/Birthday.
        if ("/".equals(subtitle)) {
            subtitle = "";
        }

        // A null subtitle leaves the children unchanged.
        if (childCategories != null && subtitle != null) {
            for (ContentDetails childCategory : childCategories) {
                childCategory.setSubtitle(subtitle + "/" + childCategory.getTitle());
            }
        }
    }

    /**
     * Expired as soon as this section, any child category or any product is expired, checked in
     * that order.
     */
    @Override
    public boolean isExpiredAt(long time) {
        // Parent expired
        if (super.isExpiredAt(time)) {
            return true;
        }

        // Child categories expired
        if (getChildCategories() != null) {
            for (ContentDetails category : getChildCategories()) {
                if (category.isExpiredAt(time)) {
                    return true;
                }
            }
        }

        // Child products expired
        if (getProducts() != null) {
            for (ContentItem product : getProducts()) {
                if (product.isExpiredAt(time)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Section)) {
            return false;
        }
        Section rhs = (Section) o;

        // Child categories and products are compared as lists, so element order matters.
        return super.equals(o) &&
                Objects.equals(getChildCategories(), rhs.getChildCategories()) &&
                Objects.equals(getProducts(), rhs.getProducts());
    }

    @Override
    public void setSession(Session session) {
        super.setSession(session);
        attachToSession();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getChildCategories(), getProducts());
    }

    @Override
    public void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
        updateChildPaths();
    }
}
