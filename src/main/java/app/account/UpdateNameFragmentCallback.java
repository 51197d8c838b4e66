/*
 * One-method interface, so a lambda can receive an UpdateUserNameFragment to act on.
 */
package app.account;

import agi.app.account.UpdateUserNameFragment;

public interface UpdateNameFragmentCallback {
    void apply(UpdateUserNameFragment fragment);
}
