/*
 * Requests the runtime permissions the app still lacks, in at most one request per call.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    /**
     * Asks an activity's user for those of the permissions not yet granted; no permissions, or a
     * context that is not an activity, asks nothing.
     */
    public static void prepare(Context context, String[] permissions) {
        // A context that is not an activity cannot show the request, so nothing is asked.
        if (permissions == null || !(context instanceof Activity)) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions that are not granted are requested, so a list that is all granted
            // shows no dialog.
            if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Request code 0 is what the activity's onRequestPermissionsResult receives for this
            // request.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 0);
        }
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED for this app.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
