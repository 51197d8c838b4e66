/*
 * Submits an app store purchase to the API. submitPurchase first gets the current user and posts
 * the purchase form to that user's "purchases" rel. After a success it turns on a forced refresh
 * of owned products and fetches the user again before reporting success. An error at any of these
 * steps goes straight to the caller's onError, and the later steps don't run.
 */
package app.api;

import agi.account.PurchasableProduct;
import agi.client.types.User;

import android.text.TextUtils;

import app.client.ApiClient.Callback;
import app.entitlement.OwnedProductsLoader;
import app.pricing.PriceConverter;
import app.util2.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseApi {

    public final ApiSession session;

    public PurchaseApi(ApiSession session) {
        this.session = session;
    }

    /**
     * Receipt, signature, price and currency are always present; product number, offer code and
     * source product are added only when set.
     */
    public final Map<String, String> purchaseParams(PurchasableProduct product) {
        Map<String, String> params = new HashMap<>();
        params.put("appstore_receipt", product.getJson());
        params.put("appstore_signature", product.getSignature());

        // Send the product number when it's set
        if (product.getProductId() != null) {
            params.put("product_number", product.getProductId());
        }

        params.put("price", PriceConverter.convert(product.getPrice()).toString());
        params.put("currency", product.getCurrency().getCurrencyCode());

        // Optional offer details
        if (!TextUtils.isEmpty(product.getOfferCode())) {
            params.put("offer_code", product.getOfferCode());
        }

        // A source product of zero or below is left out.
        if (product.getSourceProduct() > 0) {
            params.put("source_product", String.valueOf(product.getSourceProduct()));
        }

        return params;
    }

    public void submitPurchase(final PurchasableProduct product, final UserService userService,
            final Callback<Void> callback) {

        NetworkUtils.notifyNoNetwork(session.getContext());

        userService.getUser(new Callback<User>() {
            @Override
            public void onError(int status, String type, String message) {
                callback.onError(status, type, message);
            }

            @Override
            public void onSuccess(User user) {
                // Params are built only once the user is known, just before the post.
                Map<String, String> params = purchaseParams(product);

                ApiCallback submitPurchaseCallback =
                        new ApiCallback(session.getContext(), callback) {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Turned on before the user is refetched; the refetch is then asked for
                        // with true.
                        OwnedProductsLoader.enableForceRefresh();

                        userService.fetchUserFromServer(new Callback<User>() {

                            @Override
                            public void onError(int status, String type, String message) {
                                callback.onError(status, type, message);
                            }

                            @Override
                            public void onSuccess(User user) {
                                // The refetched user is not passed on; the caller only learns that
                                // the purchase completed.
                                callback.onSuccess(null);
                            }
                        }, true);
                    }
                };

                session.getApiClient().postForm(user.getRel("purchases"), params,
                        submitPurchaseCallback);
            }
        });
    }
}
