/*
 * Builds, from string resources, the intent that opens the store. The action is always set. The
 * data is set only when the data string is non-empty. One extra, keyed by the details string with
 * the id string as its value, is added only when both are non-empty. openStore starts that intent
 * with the application context and does nothing for a null activity.
 */
package app.ui.intent;

import agi.app.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class StoreIntents {

    public static Intent createStoreIntent(final Context context) {

        final Intent intent = new Intent();

        intent.setAction(context.getString(R.string.config_store_action));

        final String data = context.getString(R.string.config_store_data);

        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }

        final String details = context.getString(R.string.config_store_details);
        final String id = context.getString(R.string.config_store_id);

        if (!TextUtils.isEmpty(details) && !TextUtils.isEmpty(id)) {
            intent.putExtra(details, id);
        }

        return intent;
    }

    public static void openStore(final Activity activity) {

        if (activity != null) {
            // startActivity throws ActivityNotFoundException when no installed app handles this
            // action and data.
            activity.startActivity(createStoreIntent(activity.getApplicationContext()));
        }
    }
}
