/*
 * Wraps another PushClient and gates it with PushPreferences. A resource flag must be on for
 * start, stop and the first-run registration to act, and the user's stored push flag must also be
 * on before state checks and customer-ID updates reach the delegate. On the first initialize with
 * notifications enabled, it marks sync complete, then registers a listener that starts push and
 * passes the customer ID on once the delegate reports registered and push is enabled. Other calls
 * forward to the delegate or return null.
 */
package app.push.localytics;

import agi.push.PushClient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.push.Inbox;
import app.push.PushPreferences;

public class PreferencesPushClient implements PushClient
{
    public final PushClient delegate;
    public final PushPreferences preferences;
    public final Application application;

    public PreferencesPushClient(PushClient delegate, Application application, PushPreferences preferences)
    {
        this.delegate = delegate;
        this.application = application;
        this.preferences = preferences;
    }

    @Override
    public void initialize(Application app, final String customerId)
    {
        delegate.initialize(app, customerId);
        // setSyncComplete is written before registration starts, so later initialize calls skip
        // this block even if the listener never fires.
        if (preferences.isNotificationsEnabled() && !preferences.isSyncComplete())
        {
            preferences.setSyncComplete();
            registerCustomer(customerId);
        }
    }

    @Override
    public void setStateListener(final StateListener listener)
    {
        if (shouldRegister())
        {
            delegate.setStateListener(new StateListener()
            {
                @Override
                public void onError()
                {
                    listener.onError();
                }

                @Override
                public void onRegistered()
                {
                    listener.onRegistered();
                }

            });

        }
        else // Push is off: report registered without asking the delegate
        {
            listener.onRegistered();
        }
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
        // Only turns off the prompt dialog; the delegate and the push flag are left untouched.
        preferences.disableDialog();
    }

    @Override
    public void requestRegistration(final Identifier identifier, final IdentifierCallback callback)
    {
        delegate.requestRegistration(identifier, callback);
    }

    @Override
    public void start()
    {
        if (preferences.isNotificationsEnabled())
        {
            // The user flag is committed before the delegate starts, so isPushEnabled is already
            // true when delegate work begins.
            preferences.enablePush();
            delegate.start();
        }
    }

    @Override
    public void stop()
    {
        if (preferences.isNotificationsEnabled())
        {
            preferences.disablePush();
            delegate.stop();
        }
    }

    @Override
    public void registerSender(String intentAction)
    {
        delegate.registerSender(intentAction);
    }

    @Override
    public void handleIntent(Activity activity, Intent intent)
    {
        delegate.handleIntent(activity, intent);
    }

    @Override
    public void unregisterSender(String customerId)
    {
        if (shouldRegister())
        {
            delegate.unregisterSender(customerId);
        }
    }

    public final boolean shouldRegister()
    {
        // Both must hold: the user's stored flag (default false) and the resource flag.
        return preferences.isPushEnabled() && preferences.isNotificationsEnabled();
    }

    public final void registerCustomer(final String customerId)
    {
        delegate.setStateListener(new PushClient.StateListener()
        {

            @Override
            public void onError()
            {
            }

            @Override
            public void onRegistered()
            {
                // Reads the stored flag when the callback fires, not when the listener was
                // registered.
                if (preferences.isPushEnabled())
                {
                    // start() re-checks the resource flag and commits push as enabled before
                    // starting the delegate.
                    start();
                    if (customerId != null && !"".equals(customerId))
                    {
                        delegate.unregisterSender(customerId);
                    }
                }
            }
        });
    }

}
