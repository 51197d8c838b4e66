/*
 * Contract that NameUpdateBaseActivity casts its component to before injecting.
 */
package app.account.update;

import com.callelin.account.update.UpdateUserNameActivity;

public interface NameUpdateInjector {
    void inject(UpdateUserNameActivity target);
}
