/*
 * Base for cached catalog nodes: it holds the owning session, a row id kept in createdAt, and a
 * load time in seconds that subclasses compare in isExpiredAt.
 */
package app.catalog;

public abstract class CatalogNode {

    public long loadedAt;
    public long createdAt;
    public Session session;

    public Session getSession() { return session; }

    public CatalogNode() { this(null); }
    /**
     * Copies only the session of the given node; a null node leaves the session unset.
     */
    public CatalogNode(CatalogNode node) {
        if (node != null) {
            session = node.getSession();
        }
    }

    public long getRowId() {
        return createdAt;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public boolean isExpired() { return isExpiredAt(System.currentTimeMillis() / 1000); }
    public abstract boolean isExpiredAt(long time);

    public void setSession(Session session) { this.session = session; }
    public void setRowId(long createdAt) { this.createdAt = createdAt; }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }
}
