/*
 * Assigns a given analytics tracker to an account options fragment's reporter field.
 */
package app.account2;

import com.callelin.account.AccountOptionsFragment;

import app.analytics.AnalyticsTracker;

public final class AccountOptionsInjector {
  public static void setListener(AccountOptionsFragment instance, AnalyticsTracker value) {instance.reporter = value;}
}
