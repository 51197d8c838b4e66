/*
 * Loads the current user and hands an AccessCheck for them to a callback. On success, when the
 * user is logged in and purchases are supported, it requests the owned-products link with Volley,
 * adds each returned SKU to the user, saves the user and builds a check for them. Otherwise, or
 * when fetching the user fails, the check is built for a new User. A static forceRefresh flag,
 * shared by all instances, makes the next owned-products request drop its cached response.
 */
package app.entitlement;

import agi.billing.PurchaseManager;
import agi.client.types.User;

import android.content.Context;

import app.client.ApiClient;
import app.catalog.presenter.ContentSource;
import app.client.storage.UserStore;
import app.core.RequestQueues;
import app.entitlement.AccessCheck.AccessCheckFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks if a user has entitlements for restricted content.
 *
 */

public class OwnedProductsLoader {
    public final Context context;
    public final ApiClient accountManager;
    public final ContentSource store;
    /**
     * Static, so setting it anywhere affects the next request made by any loader. It is cleared
     * once that request has removed its cache entry.
     */
    public static boolean forceRefresh = false;

    public interface OwnedProductsCallback {
        void onAccessLoaded(AccessCheck check);
    }

    public OwnedProductsLoader(Context context, ContentSource contentSource) {
        this.context = context;
        this.store = contentSource;
        accountManager = ApiClient.getInstance(context);
    }

    public void loadAccess(OwnedProductsCallback callback) {
        loadAccessWithRefresh(callback, false);
    }

    public void loadAccessWithRefresh(OwnedProductsCallback callback, boolean refresh) {
        // A false refresh leaves an already pending flag set instead of clearing it.
        if (refresh) {
            forceRefresh = refresh;
        }
        // refresh is also passed on to the user fetch itself.
        accountManager.fetchUser(new OwnedProductsListener(context, callback), refresh);
    }

    public static boolean isForceRefresh() {
        return forceRefresh;
    }

    /**
     * Makes the next owned products request drop its cached response.
     */
    public static void enableForceRefresh() {
        forceRefresh = true;
    }

    public static boolean setForceRefresh(boolean value) {
        forceRefresh = value;
        return forceRefresh;
    }

    public class OwnedProductsListener implements ApiClient.Callback<User> {

        public final OwnedProductsCallback callback;
        public final RequestQueue requestQueue;

        public OwnedProductsListener(Context context, OwnedProductsCallback callback) {
            this.callback = callback;
            requestQueue = RequestQueues.obtain(context);
        }

        @Override
        public void onSuccess(final User user) {
            // A new factory per result, which obtains the PurchaseManager from the context.
            final AccessCheckFactory accessCheckFactory = new AccessCheckFactory(context);

            if (hasPurchases()) {
                // if purchases are supported, check if user owns any products
                requestOwnedProducts(accessCheckFactory, user);
            } else {
                // complete check immediately if purchases are not supported
                callback.onAccessLoaded(accessCheckFactory.create(store));
            }
        }

        @Override
        public void onError(int status, String error, String message) {
            // The status and messages are not used.
            final AccessCheckFactory accessCheckFactory = new AccessCheckFactory(context);
            // complete check immediately with a default user
            callback.onAccessLoaded(accessCheckFactory.create(store));
        }

        public final void requestOwnedProducts(final AccessCheckFactory accessCheckFactory,
                                          final User user) {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A missing items array leaves owned products as they were and skips saving,
                    // but a check is still produced.
                    JSONArray items = response.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0, count = items.length(); i < count; i++) {
                            String sku = items.optString(i);
                            user.addOwnedProduct(sku);
                        }

                        // store result in local storage
                        new UserStore(context).saveUser(user);
                    }

                    callback.onAccessLoaded(accessCheckFactory.createFor(user, store));
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the check uses the user as fetched, with no products
                    // added.
                    callback.onAccessLoaded(accessCheckFactory.createFor(user, store));
                }
            };

            Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET,
                    user.getRel("owned-products"), null, listener, errorListener);
            // Removing the cache entry before queuing forces this request to the network. The flag
            // is reset so that only this one request is affected.
            if (isForceRefresh()) {
                requestQueue.getCache().remove(req.getCacheKey());
                setForceRefresh(false);
            }
            requestQueue.add(req);
        }

        public final boolean hasPurchases() {
            // Both a login and billing support are required.
            return accountManager.isLoggedIn() && PurchaseManager.getInstance(context).isSupported();
        }

    }
}
