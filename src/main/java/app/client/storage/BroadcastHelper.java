/*
 * Sends broadcasts whose action names are prefixed with the package name, so action "refresh" in
 * package x.y becomes "x.y.refresh". Senders and receivers that build the name here match.
 */
package app.client.storage;

import android.content.Context;
import android.content.Intent;

public class BroadcastHelper {
    public static void broadcastAction(Context context, String action) {
        context.sendBroadcast(createIntent(context, action));
    }

    public static Intent createIntent(Context context, String action) {
        return new Intent(buildActionName(context, action));
    }

    public
    static String buildActionName(Context context, String action) {
        return context.getPackageName() + "." + action;
    }
}
