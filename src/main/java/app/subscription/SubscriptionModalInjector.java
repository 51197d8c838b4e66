/*
 * Lets a dependency container fill the fields of a SubscriptionModal.
 */
package app.subscription;

import com.callelin.purchase.SubscriptionModal;

public interface SubscriptionModalInjector {
  void inject(SubscriptionModal subscriptionModal);
}
