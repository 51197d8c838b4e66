/*
 * Listens for broadcasts and, when the intent action equals the push client's registration id,
 * starts the app's launcher activity through the push client's application context.
 */
package agi.app.push;

import agi.push.PushClient;
import app.push.PushClientFactory;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DefaultPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

     PushClient pushClient =   PushClientFactory.getPushClient((Application) context.getApplicationContext());

        if (action.equals(pushClient.getRegistrationId())) {
            // Asks the package manager for this app's own launch intent.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            pushClient.getApplicationContext().startActivity(launchIntent);
        }
    }
}
