/*
 * One-method interface, so a lambda can receive an UpdateUserEmailFragment to act on.
 */
package app.account;

import agi.app.account.UpdateUserEmailFragment;

public interface UpdateEmailFragmentCallback {
    void apply(UpdateUserEmailFragment fragment);
}
