package send.delivery.share;

import agi.app.send.share.ShareReceiver;

/**
 * Callback that is handed a {@link ShareReceiver} instance.
 */
public interface ShareReceiverCallback {
  /**
   * Called with the receiver the implementer should keep.
   */
  void setShareReceiver(ShareReceiver receiver);
}
