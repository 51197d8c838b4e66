/*
 * With a single method, any class that can report its location names can be a link target.
 */
package lib.app.deeplink.location;

/**
 * Something a deep link can point at: the location names (link path segments) that lead to it.
 */
public interface Locatable {
    String[] getLocations();
}
