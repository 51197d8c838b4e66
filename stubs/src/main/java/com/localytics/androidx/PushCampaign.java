// Stands in for com.localytics.androidx.PushCampaign (the Localytics SDK, which no registry serves):
// the campaign a push notification belongs to. The app only passes it on.
package com.localytics.androidx;

public class PushCampaign {
}
