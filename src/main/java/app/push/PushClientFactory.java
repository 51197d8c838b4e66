/*
 * Builds and caches one process-wide push client. getPushClient reads the provider name from a
 * string resource, and selectPushClient creates a client only while the static cache is empty. It
 * turns "localytics" in any letter case into a Localytics client wrapped in a preference-aware
 * client, and any other name into a no-op client after a warning.
 */
package app.push;

import agi.push.PushClient;
import agi.push.R;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.push.localytics.LocalyticsPushClient;
import app.push.localytics.PreferencesPushClient;
import app.util2.Logger;

public class PushClientFactory
{
    public static PushClient client;
    public static PushClient getPushClient(Application application)
    {
        String provider = application.getString(R.string.config_default_push_provider);
        return selectPushClient(application, provider);
    }

    public static PushClient selectPushClient(Application application, String clientType)
    {
        // Once client is set, later calls return it and ignore clientType, so the first provider
        // name decides.
        if (client == null && "localytics".equalsIgnoreCase(clientType))
        {
            client = createLocalyticsClient(application);
        }
        if (client == null)
        {
            Logger.warn(String.format("%s is not a valid client type", clientType));
            client = new PushClient.NoOpPushClient();
        }
        return client;
    }

    public static PushClient createLocalyticsClient(Application application)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        PushPreferences pushPreferences = new PushPreferences(application, preferences);
        LocalyticsPushClient client = new LocalyticsPushClient(application);
        return new PreferencesPushClient(client, application, pushPreferences);
    }
}
