/*
 * Declares the single injection entry point that ZipCodeUpdateBaseActivity calls for
 * UpdateUserZipCodeActivity.
 */
package app.account.update;

import agi.app.account.update.UpdateUserZipCodeActivity;

/**
 * ZipCodeUpdateBaseActivity casts its generated component to this type, so the component must implement it.
 */
public interface ZipCodeUpdateInjector {
    void inject(UpdateUserZipCodeActivity target);
}
