/*
 * Declares the one method that fills a register activity's dependencies.
 */
package app.account2;

import com.callelin.account.RegisterActivity;

public interface RegisterComponent {
  void injectRegisterActivity(RegisterActivity arg);
}
