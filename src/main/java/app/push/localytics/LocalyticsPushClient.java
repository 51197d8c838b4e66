/*
 * Adapts the Localytics SDK to the PushClient interface. initialize wires automatic integration,
 * passes the Firebase token as the push registration ID, and sets a listener that styles each
 * notification Localytics is about to show. For a non-empty customer ID it also calls
 * unregisterSender, which may set the prefixed customer ID. Calls that touch Localytics
 * notification state run off the main thread through AsyncTask, and the two-step ones report back
 * through the given listener or callback.
 */
package app.push.localytics;

import agi.push.PushClient;
import agi.push.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.localytics.androidx.Localytics;
import com.localytics.androidx.MessagingListenerV2Adapter;
import com.localytics.androidx.PushCampaign;

import app.push.Inbox;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class LocalyticsPushClient implements PushClient
{
    public final Application application;

    public LocalyticsPushClient(Application application)
    {
        this.application = application;
    }

    @Override
    public void initialize(Application app, String customerId)
    {

        String registrationId = FirebaseInstanceId.getInstance().getToken();
        Localytics.autoIntegrate(app);
        Localytics.setPushRegistrationId(registrationId);
        // An empty or null customer ID skips the customer-ID step.
        if (!TextUtils.isEmpty(customerId)) {
            unregisterSender(customerId);
        }
        Localytics.setMessagingListener(new MessagingListenerV2Adapter() {
            @Override
            public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder notificationBuilder, PushCampaign pushCampaign) {
                // Every push notification gets the app's accent color and small notification icon;
                // the builder is returned so Localytics shows the modified one.
                int accentColor = ContextCompat.getColor(application, R.color.push_notification_accent_color);
                int smallIconRes = R.drawable.ic_notification;
                        notificationBuilder.setColor(accentColor);
                        notificationBuilder.setSmallIcon(smallIconRes);
                return notificationBuilder;
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void setStateListener(final StateListener listener)
    {
        // The disabled check runs on a background thread; onPostExecute then runs on the main
        // thread, so listener methods are called there.
        new AsyncTask<Void, Void, Boolean>()
        {

            @Override
            public Boolean doInBackground(Void... params)
            {
                return !Localytics.areNotificationsDisabled();
            }

            @Override
            public void onPostExecute(Boolean enabled)
            {
                if (enabled)
                {
                    listener.onError();
                }
                else
                {
                    listener.onRegistered();
                }
            }
        }.execute();
    }

    @Override
    public String getRegistrationId()
    {
        return null;
    }

    @Override
    public Inbox getPushStatus()
    {
        return null;
    }

    @Override
    public Context getApplicationContext()
    {
        return application;
    }

    @Override
    public void unregister()
    {
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void requestRegistration(final Identifier identifier, final IdentifierCallback callback)
    {
        // The lookup runs in the background, and the callback receives the identifier it asked for
        // alongside the result on the main thread.
        new AsyncTask<Void, Void, String>()
        {

            @Override
            public String doInBackground(Void... params)
            {
                if (identifier == Identifier.CUSTOMER)
                {
                    return Localytics.getCustomerId();
                }
                else if (identifier == Identifier.REGISTRATION)
                {
                    return Localytics.getPushRegistrationId();
                }
                // Any identifier other than CUSTOMER or REGISTRATION yields an empty string rather
                // than null.
                return "";
            }

            @Override
            public void onPostExecute(String result)
            {
                callback.onResult(identifier, result);
            }

        }.execute();
    }

    @Override
    public void start()
    {
        // Start returns before Localytics has re-enabled notifications, so callers cannot rely on
        // the new state immediately.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Localytics.setNotificationsDisabled(false);
            }
        });
    }

    @Override
    public void stop()
    {
        // Like start, this returns before the disabled flag is written.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Localytics.setNotificationsDisabled(true);
            }
        });
    }

    @Override
    public void registerSender(String intentAction)
    {
        // The intent action is ignored; Localytics performs the registration itself.
        Localytics.registerPush();
    }

    @Override
    public void handleIntent(Activity activity, Intent intent)
    {
        Localytics.onNewIntent(activity, intent);
    }

    @Override
    public void unregisterSender(final String customerId)
    {
        // Reads notification state asynchronously; the customer ID is set only from the onError
        // callback, so it is applied after this method returns.
        setStateListener(new StateListener()
            {
                @Override
                public void onError()
                {

                    String prefix = application.getResources().getString(R.string.localytics_customer_prefix);
                    // Builds prefix-customerId, e.g. prefix "abc" and ID "42" give "abc-42"; an
                    // empty prefix leaves "42"; an empty ID gives null.
                    String localyticsCustomerId = TextUtils.isEmpty(customerId) ? null : TextUtils.isEmpty(prefix) ? customerId : String.format("%s-%s", prefix, customerId);
                   Localytics.setCustomerId(localyticsCustomerId);
                }

                @Override
                public void onRegistered()
                {
                }
            });
    }
}
