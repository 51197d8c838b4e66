/*
 * Lets a dependency container fill the fields of a SubscriptionFragment.
 */
package app.subscription;

import com.callelin.purchase.SubscriptionFragment;

public interface SubscriptionFragmentInjector {
  void inject(SubscriptionFragment subscriptionFragment);
}
