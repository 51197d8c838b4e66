/*
 * Contract that PasswordUpdateBaseActivity casts its component to before injecting.
 */
package app.account.update;

import com.callelin.account.update.UpdateUserPasswordActivity;

public interface PasswordUpdateInjector {
    void inject(UpdateUserPasswordActivity target);
}
