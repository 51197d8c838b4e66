/*
 * Loads a user's contacts page by page. loadContacts builds a ContactRecordList from the user's
 * "contacts" rel, asks it for its next page, and on success returns the list itself to the caller.
 * loadContactPages fetches one page from the list's next-page URL, adding the session's abCacheId
 * and a page size, and feeds the JSON back into the list.
 */
package app.api;

import agi.client.types.ContactRecordList;
import agi.client.types.User;

import app.client.ApiClient.Callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactsApi {

    public final ApiSession session;

    public ContactsApi(ApiSession session) {
        this.session = session;
    }

    public void loadContacts(User user, final Callback<ContactRecordList> callback) {
        final ContactRecordList contacts = new ContactRecordList(user.getRel("contacts"), this);

        // Turns the page-level Void result into the caller's result, passing the same list object
        // on success.
        Callback<Void> pageCallback = new Callback<Void>() {
            @Override
            public void onError(int status, String type, String message) {
                callback.onError(status, type, message);
            }

            @Override
            public void onSuccess(Void v) {
                callback.onSuccess(contacts);
            }
        };

        contacts.loadNextPage(pageCallback);
    }

    public void loadContactPages(final ContactRecordList list, final Callback<Void> callback) {
        // Only load if more items are available
        if (!list.hasMoreItems()) {
            callback.onSuccess(null);
            return;
        }

        String url = list.getNextPageUrl();
        Map<String, String> params = new HashMap<>();
        params.put("abCache", session.getAbCacheId());

        // Default page size unless the URL already sets one
        if (!url.contains("page_size=")) {
            params.put("page_size", "100");
        }

        ApiCallback loadCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onResponse(JSONObject response) {
                list.loadJson(response);
                callback.onSuccess(null);
            }
        };

        session.getApiClient().getWithParams(url, params, loadCallback);
    }
}
