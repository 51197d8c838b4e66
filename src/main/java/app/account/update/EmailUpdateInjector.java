/*
 * Contract that EmailUpdateBaseActivity casts its component to before injecting.
 */
package app.account.update;

import com.callelin.account.update.UpdateUserEmailActivity;

public interface EmailUpdateInjector {
    void inject(UpdateUserEmailActivity target);
}
