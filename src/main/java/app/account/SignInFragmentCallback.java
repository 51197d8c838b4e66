/*
 * One-method interface, so a lambda can receive a SignInFragment to act on.
 */
package app.account;

import agi.app.account.SignInFragment;

public interface SignInFragmentCallback {
    void apply(SignInFragment fragment);
}
