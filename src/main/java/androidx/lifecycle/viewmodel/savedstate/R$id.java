/*
 * Holds generated resource IDs for the view tree's saved-state and view-model owners.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
  public static final int view_tree_saved_state_registry_owner = 0x7f0a0428;

  public static final int view_tree_view_model_store_owner = 0x7f0a0429;
}
