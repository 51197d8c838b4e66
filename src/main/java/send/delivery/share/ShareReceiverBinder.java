package send.delivery.share;

import agi.app.send.share.ShareReceiver;

import app.analytics.AnalyticsTracker;

public final class ShareReceiverBinder {
  // Sets the analytics tracker on the given receiver.
  public static void bindCallback(
      ShareReceiver receiver, AnalyticsTracker tracker) {
    // Overwrites any earlier reporter, and receiver must be non-null.
    receiver.reporter = tracker;
  }
}
