/*
 * Declares the one method that fills an account settings activity's dependencies.
 */
package app.account2;

import com.callelin.account.AccountSettingsActivity;

public interface AccountSettingsComponent {
  void injectAccountSettings(AccountSettingsActivity arg);
}
