/*
 * Copy of a catalog item paired with a lock state for display; the state is FREE until it is set.
 */
package agi.app.purchase;

import app.catalog.ContentItem;

public class ProductState extends ContentItem {
  public enum State {
    FREE,
    UNLOCKED,
    LOCKED,
  }

  public State state = State.FREE;

  public ProductState(ContentItem contentItem) {
    super(contentItem);
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }
}
