/*
 * Lets a dependency container supply the dependencies of a ShareReceiver.
 */
package app.send;

import com.callelin.send.ShareReceiver;

public interface ShareReceiverInjector {
  void injectShareReceiver(ShareReceiver shareReceiver);
}
