/*
 * Injection hook that supplies dependencies to a RegisterAccountFragment.
 */
package app.account;

import agi.app.account.RegisterAccountFragment;

public interface RegisterAccountInjector {
    void inject(RegisterAccountFragment fragment);
}
