/*
 * Injection hook that supplies dependencies to a PasswordExpiredDialogFragment.
 */
package app.account;

import agi.app.account.PasswordExpiredDialogFragment;

public interface PasswordExpiredInjector {
    void inject(PasswordExpiredDialogFragment fragment);
}
