/*
 * Decides whether the device has a usable network and broadcasts a fixed action when it does not.
 * isNetworkAvailable returns true only when the active network is connected and is one of three
 * kinds: Wi-Fi, non-roaming UMTS mobile, or any other available network that is not roaming.
 * Roaming networks outside those cases count as unavailable.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils
{
    public static void notifyNoNetwork(Context context)
    {
        // No broadcast is sent while a network is available, so receivers hear only about its
        // absence.
        if (!isNetworkAvailable(context))
        {
            Intent intent = new Intent("agi.util.content.actions.NOTIFY_NO_NETWORK_SERVICE");
            context.sendBroadcast(intent);
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo network = connMgr.getActiveNetworkInfo();
        if (network != null)
        {
            int type = network.getType();
            int subType = network.getSubtype();
            if (type == ConnectivityManager.TYPE_WIFI)
            {
                return network.isConnected();
            }
            else if (type == ConnectivityManager.TYPE_MOBILE
                    && subType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !telMgr.isNetworkRoaming())
            {
                return network.isConnected();
            }

            else if (network.isRoaming())
            {
                // Reaching here returns false; debug lines print only if Logger's level is lowered
                // below its INFO default.
                Logger.printDebug("NetInfo", "Currently Roaming skipping check.");
            }
            else if (network.isAvailable())
            {
                return network.isConnected();
            }
            else
            {
                Logger.printDebug("NetInfo", "There is no network connectivity.");
            }
        }
        else
        {
            // No active network at all is logged as an error, which is visible at the default INFO
            // level.
            Logger.printError("NetInfo", "There is no network connectivity.");
        }
        return false;
    }

}
