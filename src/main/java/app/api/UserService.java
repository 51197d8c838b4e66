package app.api;

import agi.billing.PurchaseManager;
import agi.client.api.ApiError;
import agi.client.types.MailboxItemList;
import agi.client.types.User;
import agi.client.types.outbox.Status;

import android.content.res.Resources;
import android.text.TextUtils;

import app.client.storage.UserStore;
import app.client.ApiClient.Callback;
import app.util2.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Manages requests related to user data.
 */
public class UserService {
    private final UserStore userCache;

    private final ApiSession api;
    private final AuthApi host;

    public UserService(AuthApi host, ApiSession api) {
        this.host = host;
        this.api = api;
        this.userCache = new UserStore(api.getContext());
    }

    /**
     * Returns the current user or null, without contacting the server.
     */
    public User getCurrentUser() {
        return userCache.getUser();
    }

    /**
     * Retrieves the user's data, either from the cache or from the server.
     */
    public void getUser(Callback<User> callback) {
        // The server is contacted only when nothing is cached. Use fetchUserFromServer to force a
        // refresh.
        User user = userCache.getUser();
        if (user != null) {
            callback.onSuccess(user);
        } else {
            fetchUser(callback);
        }
    }

    /**
     * Loads a page of mailbox items into the given object. The mailbox object here is mutable;
     * after a successful response it will be populated with refreshed information.
     */
    public void loadMailboxPages(final MailboxItemList mailboxItemList,
                                 final Callback<Void> callback, Status status) {
        // When there are no more items, the callback succeeds without sending a request.
        if (!mailboxItemList.hasMoreItems()) {
            callback.onSuccess(null);
            return;
        }

        String nextPageUrl = mailboxItemList.getNextPageUrl();

        Map<String, String> params = new HashMap<>();
        params.put("obCache", api.getSessionId());

        // page_size and status are added only when the server's next-page URL doesn't already
        // carry them, so values in that link are kept.
        if (!nextPageUrl.contains("page_size="))
            params.put("page_size", "100");
        if (!nextPageUrl.contains("status="))
            params.put("status", status.toJSONString());


        ApiCallback apiCallback = new ApiCallback(api.getContext(), callback) {
            @Override
            public void onResponse(JSONObject json) {
                // The caller's list is filled in place, and the callback gets no value.
                mailboxItemList.loadJson(json);
                callback.onSuccess(null);
            }
        };
        api.getApiClient().getWithParams(nextPageUrl, params, apiCallback);
    }

    /**
     * Creates the user's outbox list and loads its next page of items; the loaded list is
     * passed to the callback.
     */
    public void loadOutboxPage(User user, final Callback<MailboxItemList> callback, Status status) {
        // A new list is built on every call from the user's outbox link.
        final MailboxItemList outbox = new MailboxItemList(user.getRel("outbox"), this);

        outbox.loadNextPage(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(outbox);
            }

            @Override
            public void onError(int statusCode, String type, String message) {
                callback.onError(statusCode, type, message);
            }
        }, status);
    }

    /**
     * Fetches the user's data from the server.
     */
    public void fetchUser(Callback<User> callback) {
        fetchUserFromServer(callback, false);
    }

    /**
     * Fetch the user's data from the server, bypassing the cache. The fetched user is then
     * stored in the cache.
     */

    public void fetchUserFromServer(final Callback<User> callback, boolean forceRefresh) {
        // The request continues regardless of network state.
        NetworkUtils.notifyNoNetwork(api.getContext());

        // With no stored token, no request is made and the callback gets status 0 with null type
        // and message.
        if (api.getCache().getToken() == null) {
            callback.onError(0, null, null);
            return;
        }
        ApiCallback apiCallback = new ApiCallback(api.getContext(), callback) {
            @Override
            public void onResponse(JSONObject json) {
                Resources r = api.getContext().getResources();
                User user = new User(json, r);
                // When the password has expired, the user is logged out and the fetched user is
                // not cached.
                if (user.isPasswordExpired()) {
                    host.logout();
                    callback.onError(401, "CustomerPasswordExpired", "Password Expired");
                } else {
                    PurchaseManager purchaseManager = PurchaseManager.getInstance(api.getContext());
                    // getInstance may return null, in which case no user id is recorded.
                    if (purchaseManager != null) {
                        purchaseManager.addUserId(user.getId());
                    }

                    userCache.saveUser(user);
                    callback.onSuccess(user);
                }
            }

            @Override
            public void handleError(ApiError error) {
                // A 401 logs the user out before the normal error handling runs.
                if (error.getStatusCode() == 401) {
                    host.logout();
                }
                super.handleError(error);
            }
        };
        String url = api.getEndpoint("me");
        api.getApiClient().getRefreshing(url, forceRefresh, apiCallback);
    }

    public void requestPasswordReset(String email, final Callback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        api.getApiClient().postForm("simple/forgot-password", params, new ApiCallback(api.getContext(), callback) {
            @Override
            public void onResponse(JSONObject json) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Updates just the password field of the current user.
     */
    public void saveUserField(String password, final Callback<Void> callback) {
        NetworkUtils.notifyNoNetwork(api.getContext());

        // The form is built from a User with only the password set. The PUT needs a cached current
        // user for its self link.
        User user = new User();
        user.setPassword(password);
        Map<String, String> form = user.toFormParams();
        ApiCallback apiCallback = new ApiCallback(api.getContext(), callback) {

            @Override
            public void onResponse(JSONObject json) {
                callback.onSuccess(null);
            }
        };
        String url = getCurrentUser().getRel("self");
        api.getApiClient().putForm(url, form, apiCallback);
    }

    /**
     * Updates the profile info of the current user.
     */
    public void saveUserProfile(User user, final Callback<User> callback) {
        NetworkUtils.notifyNoNetwork(api.getContext());

        Map<String, String> form = user.toFormParams();
        // zip_code is taken from the billing address and sent only when it is non-empty.
        if (!TextUtils.isEmpty(user.getBillingAddress().getZip())) {
            form.put("zip_code", user.getBillingAddress().getZip());
        }
        ApiCallback apiCallback = new ApiCallback(api.getContext(), callback) {
            @Override
            public void onResponse(JSONObject json) {
                // fetch user data from the server, bypassing the local user cache.
                fetchUserFromServer(callback, true);
            }
        };
        String url = getCurrentUser().getRel("self");
        api.getApiClient().putForm(url, form, apiCallback);
    }
}
