/*
 * Declares the single injection entry point that BirthdayUpdateBaseActivity calls in onCreate,
 * with UpdateUserBirthdayActivity as its target.
 */
package app.account.update;

import agi.app.account.update.UpdateUserBirthdayActivity;

/**
 * BirthdayUpdateBaseActivity casts its generated component to this type, so the component must implement it.
 */
public interface BirthdayUpdateInjector {
    void inject(UpdateUserBirthdayActivity target);
}
