// Stands in for com.localytics.androidx.MessagingListenerV2Adapter (the Localytics SDK, which no
// registry serves): lets the app change a push notification before it is shown.
package com.localytics.androidx;

import androidx.core.app.NotificationCompat;

public class MessagingListenerV2Adapter {

    /** Returns the builder of the notification to show; by default unchanged. */
    public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder,
            PushCampaign campaign) {
        return builder;
    }
}
