/*
 * Abstract base that forces every subclass to supply its own hashCode.
 */
package app.model;

public abstract class HashableBase {

  @Override public abstract int hashCode();
}
