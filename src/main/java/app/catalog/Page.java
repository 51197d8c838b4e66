/*
 * A page in the catalog tree: a template, a name, a url, a context map of parsed values, and named
 * cartridges of child pages. Attaching a session pushes it down to every Content value in the
 * context, including Content inside lists, and to every cartridge page, recursively. Setting
 * context or cartridges while a session exists does the same. Expiry depends on the page's own
 * load time and on every descendant page.
 */
package app.catalog;

import agi.client.catalog.Content;

import java.util.Objects;

import java.util.List;
import java.util.Map;

public class Page extends CatalogNode {

    public String template;
    public String name;
    public String url;

    public Map<String, List<Page>> cartridges;
    public Map<String, Object> context;

    public Page(String template) {
        this.template = template;
    }

    /**
     * Expired when more than LIFETIME_SECONDS (900) have passed since loadedAt: loaded at 1000, it
     * is expired at 1901 but not at 1900. Otherwise the first expired descendant decides.
     */
    @Override
    public boolean isExpiredAt(long time) {
        // This page expired
        if (time - getLoadedAt() > Session.LIFETIME_SECONDS) {
            return true;
        }

        // Child pages expired
        if (getCartridges() == null) {
            return false;
        }
        for (List<Page> pageList : getCartridges().values()) {
            for (Page page : pageList) {
                if (page.isExpiredAt(time)) {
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

        if (!(o instanceof Page)) {
            return false;
        }
        Page rhs = (Page) o;

        // Session and load time are not compared, so a reloaded page with the same content is
        // equal to the old one.
        return Objects.equals(getTemplate(), rhs.getTemplate()) &&
                Objects.equals(getName(), rhs.getName()) &&
                Objects.equals(getUrl(), rhs.getUrl()) &&
                Objects.equals(getCartridges(), rhs.getCartridges()) &&
                Objects.equals(getContext(), rhs.getContext());
    }

    @Override
    public void setSession(Session session) {
        super.setSession(session);
        attachContextItems();
        attachCartridges();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTemplate(), getName(), getUrl(), getCartridges(), getContext());
    }

    /**
     * Returns null both when no cartridges are set and when the key is absent.
     */
    public List<Page> getCartridge(String key) { return cartridges == null ? null : cartridges.get(key); }
    public Map<String, List<Page>> getCartridges() { return cartridges; }
    public Map<String, Object> getContext() { return context; }
    public String getUrl() { return url; }
    public String getName() { return name; }
    public String getTemplate() { return template; }

    public void setCartridges(Map<String, List<Page>> cartridges) {
        this.cartridges = cartridges;
        attachCartridges();
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
        attachContextItems();
    }
    public void setUrl(String url) { this.url = url; }
    public void setName(String name) { this.name = name; }

    /**
     * Visits only Content values and lists. Maps produced by parseValue are not entered, so
     * Content nested inside them gets no session here.
     */
    public final void attachSession(Object o) {
        if (o instanceof Content) {
            ((Content) o).setSession(getSession());
        } else if (o instanceof List) {
            for (Object item : (List<?>) o) {
                attachSession(item);
            }
        }
    }

    public final void attachContextItems() {
        if (getSession() == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        for (Object item : getContext().values()) {
            attachSession(item);
        }
    }

    /**
     * Does nothing until a session is set; setSession on each child page continues the descent.
     */
    public final void attachCartridges() {
        if (getSession() == null) {
            return;
        }
        if (getCartridges() == null) {
            return;
        }
        Session session = getSession();

        for (List<Page> pages : getCartridges().values()) {
            for (Page page : pages) {
                page.setSession(session);
            }
        }
    }
}
