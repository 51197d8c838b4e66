/*
 * Declares the one method that fills a subscribe upsell fragment's dependencies.
 */
package app.account2;

import com.callelin.account.SubscribeUpsellFragment;

public interface SubscribeUpsellComponent {
  void injectSubscribeUpsell(SubscribeUpsellFragment arg);
}
