/*
 * Assigns a given analytics tracker to a subscribe upsell fragment's reporter field.
 */
package app.account2;

import com.callelin.account.SubscribeUpsellFragment;

import app.analytics.AnalyticsTracker;

public final class SubscribeUpsellInjector {
  public static void setListener(SubscribeUpsellFragment instance, AnalyticsTracker value) {instance.reporter = value;}
}
