/*
 * Declares the one method that fills an account options fragment's dependencies.
 */
package app.account2;

import com.callelin.account.AccountOptionsFragment;

public interface AccountOptionsComponent {
  void injectAccountOptions(AccountOptionsFragment arg);
}
