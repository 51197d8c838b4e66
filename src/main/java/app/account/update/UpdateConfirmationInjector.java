/*
 * Declares the single injection entry point that UpdateConfirmationBaseActivity calls in onCreate,
 * for UpdateConfirmationActivity.
 */
package app.account.update;

import agi.app.account.update.UpdateConfirmationActivity;

/**
 * UpdateConfirmationBaseActivity casts its generated component to this type, so the component must implement it.
 */
public interface UpdateConfirmationInjector {
    void inject(UpdateConfirmationActivity target);
}
