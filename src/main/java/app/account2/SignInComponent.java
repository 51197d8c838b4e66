/*
 * Declares the one method that fills a sign-in activity's dependencies.
 */
package app.account2;

import com.callelin.account.SignInActivity;

public interface SignInComponent {
  void injectSignInActivity(SignInActivity arg);
}
