/*
 * Holds a list of contact records that grows one page at a time and tracks the next-page URL and
 * whether more pages remain. loadJson appends the records in a page's "items" array and reads the
 * next link from "rels". loadNextPage passes the list itself to the contacts API's
 * loadContactPages and forwards the result to the caller's callback.
 */
package agi.client.types;

import agi.contacts.ContactRecord;

import android.text.TextUtils;

import app.client.ApiClient;
import app.api.ContactsApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRecordList extends ArrayList<ContactRecord> {
    public final ContactsApi mAddressBookClient;
    public boolean mHasMoreItems;
    public String mNextPageUrl;

    public ContactRecordList(String nextPageUrl, ContactsApi addressBookClient) {
        setNextPageUrl(nextPageUrl);
        mAddressBookClient = addressBookClient;
    }

    public final void setNextPageUrl(String url) {
        // The literal string "null" counts as no URL, the same as null or empty, so paging stops
        // and hasMoreItems becomes false.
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
        try {
            JSONArray items = json.getJSONArray("items");
            items.length();
            for (int i = 0; i < items.length(); ++i) {
                add(ContactRecord.fromJson(items.get(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject rels = json.optJSONObject("rels");
        // optString gives an empty string when next_page is absent, and setNextPageUrl treats that
        // as the last page.
        setNextPageUrl(rels.optString("next_page"));
    }

    public void loadNextPage(ApiClient.Callback<Void> callback) {
        mAddressBookClient.loadContactPages(this, new ApiClient.Callback<Void>() {
            @Override
            public void onError(int code, String message, String details) {
                // After a failed load, hasMoreItems reports false until setNextPageUrl sets a new
                // URL.
                mHasMoreItems = false;
                callback.onError(code, message, details);
            }

            @Override
            public void onSuccess(Void body) {
                callback.onSuccess(body);
            }
        });
    }
}
