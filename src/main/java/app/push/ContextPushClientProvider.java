/*
 * Resolves the shared push client via the application context of its stored Context, casting that
 * context to Application.
 */
package app.push;

import agi.push.PushClient;

import android.app.Application;
import android.content.Context;

public class ContextPushClientProvider
{
    public final Context context;

    public ContextPushClientProvider(Context context)
    {
        this.context = context;
    }

    public PushClient getPushClient()
    {
        return PushClientFactory.getPushClient((Application) context.getApplicationContext());
    }
}
