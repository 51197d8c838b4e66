package agi.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.push.PushClientFactory;

/**
 * Default receiver for push broadcasts. Launches the application when the broadcast
 * action matches the push client's registration identifier.
 */

public class PushReceiver$DefaultPushReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    PushClient pushClient = PushClientFactory.getPushClient((Application) context.getApplicationContext());
    // A broadcast without an action makes action null, and this call then throws.
    if (action.equals(pushClient.getRegistrationId())) {
      final PackageManager pm = context.getPackageManager();
      Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
      // The launch uses the push client's context rather than the receiver's context, which is no
      // activity, so the launch needs a task of its own.
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      pushClient.getApplicationContext().startActivity(launchIntent);
    }
  }

}
