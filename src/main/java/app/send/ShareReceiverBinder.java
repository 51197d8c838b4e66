/*
 * Injects the analytics tracker by assigning it to the receiver's reporter field.
 */
package app.send;

import com.callelin.send.ShareReceiver;

import app.analytics.AnalyticsTracker;

public final class ShareReceiverBinder {
  public static void bind(ShareReceiver target, AnalyticsTracker reporter) {
    target.reporter=reporter;
  }
}
