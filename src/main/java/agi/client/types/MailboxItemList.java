/*
 * Holds mailbox items loaded one page at a time and tracks the next-page URL and whether more
 * pages remain. loadJson appends one page and reads its next link. loadNextPage hands the list and
 * a status to the user service's loadMailboxPages and forwards success or failure to the caller.
 */
package agi.client.types;

import agi.apiclient.content.MailboxItem;
import agi.client.types.outbox.Status;

import android.text.TextUtils;

import app.client.ApiClient;
import app.api.UserService;

import java.util.ArrayList;

import org.json.JSONObject;

public class MailboxItemList extends ArrayList<MailboxItem> {
    public final UserService mUserClient;
    public boolean mHasMoreItems;
    public String mNextPageUrl;

    public MailboxItemList(String nextPageUrl, UserService userClient) {
        setNextPageUrl(nextPageUrl);
        mUserClient = userClient;
    }

    public final void setNextPageUrl(String url) {
        // A URL that is null, empty or the literal "null" ends paging.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            mNextPageUrl = null;
            mHasMoreItems = false;
        } else {
            mNextPageUrl = url;
            mHasMoreItems = true;
        }
    }

    public String getNextPageUrl() {
        return mNextPageUrl;
    }

    public boolean hasMoreItems() {
        return mHasMoreItems;
    }

    public void loadJson(JSONObject json) {
        // The items are appended to the list, so each page adds to earlier pages instead of
        // replacing them.
        addAll(MailboxItem.fromJsonArray(json));
        JSONObject rels = json.optJSONObject("rels");
        setNextPageUrl(rels.optString("next_page"));
    }

    public void loadNextPage(ApiClient.Callback<Void> callback, Status status) {
        mUserClient.loadMailboxPages(this, new ApiClient.Callback<Void>() {
            @Override
            public void onError(int code, String message, String details) {
                // A failure clears the more-items flag before the caller hears of it.
                mHasMoreItems = false;
                callback.onError(code, message, details);
            }

            @Override
            public void onSuccess(Void body) {
                callback.onSuccess(body);
            }
        }, status);
    }
}
