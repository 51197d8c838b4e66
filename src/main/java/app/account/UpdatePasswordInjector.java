/*
 * Injection hook that supplies dependencies to an UpdateUserPasswordFragment.
 */
package app.account;

import agi.app.account.UpdateUserPasswordFragment;

public interface UpdatePasswordInjector {
    void inject(UpdateUserPasswordFragment fragment);
}
