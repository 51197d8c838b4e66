/*
 * Injection hook that supplies dependencies to a ResetPasswordFragment.
 */
package app.account;

import agi.app.account.ResetPasswordFragment;

public interface ResetPasswordInjector {
    void inject(ResetPasswordFragment fragment);
}
