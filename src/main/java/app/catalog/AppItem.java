/*
 * An app entry that adds a click target, a source path, a modification time in seconds and a store
 * SKU to Content. Setting the SKU and setting the session can happen in either order. Once both
 * are present, the SKU is registered as pending with the session, so Session.getMissingSkus can
 * include it.
 */
package app.catalog;

import agi.client.catalog.Content;

import java.util.Objects;

public class AppItem extends Content {

    public String clickUrl;
    public String path;
    public long lastModified;
    public String sku;

    public void setPath(String path) { this.path = path; }
    /**
     * Registers only when a session is already attached; otherwise setSession registers it later.
     */
    public void setSku(String sku) {
        this.sku = sku;
        if (getSession() != null && sku != null) {
            getSession().addPendingSku(sku);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof AppItem)) {
            return false;
        }

        AppItem item = (AppItem) o;

        // sku is not compared, so two items that differ only in SKU are equal; hashCode uses the
        // same fields, which keeps the two consistent.
        return super.equals(o) &&
                getLastModified() == item.getLastModified() &&
                Objects.equals(getPath(), item.getPath()) &&
                Objects.equals(getClickUrl(), item.getClickUrl());
    }

    @Override
    public void setSession(Session session) {
        super.setSession(session);

        if (session != null && getSku() != null) {
            session.addPendingSku(getSku());
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getLastModified(), getPath(), getClickUrl());
    }

    public String getClickUrl() { return clickUrl; }
    public long getLastModified() { return lastModified; }
    public String getPath() { return path; }
    public String getSku() { return sku; }

    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
}
