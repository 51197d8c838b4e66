/*
 * Declares the one method that fills a locator fragment's dependencies.
 */
package app.locator;

import com.callelin.storelocator.LocatorFragment;

public interface LocatorComponent {
  void inject(LocatorFragment arg);
}
