/*
 * Reads and writes one string, the id of the newest content item, under a preference key taken
 * from a string resource; reads default to an empty string.
 */
package app.marketing;

import agi.app.R;

import android.content.Context;

import app.util2.PreferenceHelper;

public class MarketingPrefs extends PreferenceHelper {
    public static final int newContentKey = R.string.home_marketing_dialog_new_content_id_key;

    public MarketingPrefs(Context ctx) {
        super(ctx);
    }

    public String getNewContentId() {
        return getPreferences().getString(getString2(newContentKey), "");
    }

    public void setNewContentId(String id) {
        putString2(getString2(newContentKey), id);
    }
}
