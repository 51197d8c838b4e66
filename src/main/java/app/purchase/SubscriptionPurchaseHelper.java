/*
 * Runs a subscription purchase from start to finish. launchPurchaseFlow starts the billing
 * purchase for a SKU. When billing reports a changed subscription, it builds an AGISubscription
 * from the SKU details, signals onComplete, and hands the product to purchaseSubscription. That
 * method applies the optional developer currency override, attaches the purchase signature and
 * JSON, and sends the product to ApiClient for validation. A PurchaseCallback then reports the
 * outcome to the listener. queryProducts only forwards to the PurchaseManager.
 */
package app.purchase;

import agi.account.PurchasableProduct;
import agi.app.R;
import agi.app.purchase.AGISubscription;
import agi.app.purchase.Product;
import agi.billing.BillingResult;
import agi.billing.PurchaseManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.client.ApiClient;

import billing.offer.BillingListener;
import billing.offer.Subscription;
import billing.offer.ValueCallback;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Map;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionPurchaseHelper {

    private final Context context;
    private final PurchaseManager purchaseManager;

    public SubscriptionPurchaseHelper(Context context, ApiClient client, PurchaseManager purchaseManager) {
        this.context = context;
        this.purchaseManager = purchaseManager;
    }

    public final void purchaseSubscription(Subscription subscription, Purchase purchase, Product product, PurchaseListener listener) {
        // When the purchase, the product or its SKU details is null, no request is sent and the
        // listener gets no further callback.
        if (purchase != null){
            if (product != null) {
                if (product.getSkuDetails() != null) {
                    // The override runs before validation so that the product sent to the server
                    // carries the replaced SKU details.
                    applyCurrencyOverride(product);
                    product.setSignature(purchase.getSignature());
                    product.setJson(purchase.getOriginalJson());
                    ApiClient.getInstance(context).validatePurchase(product, new PurchaseCallback(listener, subscription, purchase, product));
                }
            }
        }
    }

    public final void queryProducts(ValueCallback<Map<String, SkuDetails>> callback) {
        purchaseManager.getPackagesBySku(callback);
    }

    public final void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, final String productId, final PurchaseListener listener) {
        // A null skuDetails passes a null SKU to the purchase manager.
        purchaseManager.purchase(activity, skuDetails != null ? skuDetails.getSku() : null, new BillingListener() {

            @Override
            public void onError(BillingResult result, String message) {
                listener.onPurchaseError(result, message);
            }

            @Override
            public void onSubscriptionChanged(Subscription subscription, Purchase purchase) {
                String sku = (skuDetails != null) ? skuDetails.getSku() : null;

                final PurchasableProduct.PurchasableProductBuilder<AGISubscription.Builder> productBuilder = new AGISubscription.Builder();
                productBuilder.setSku(sku);
                productBuilder.setSkuDetails(skuDetails);
                // offer code is the part of the sku before the first "."
                productBuilder.setOfferCode((sku != null) ? StringsKt.substringBefore(sku, ".", sku) : null);
                productBuilder.setProductId(productId);

                AGISubscription product = ((AGISubscription.Builder) productBuilder).build();

                // onComplete fires here, before the asynchronous validation below, so the listener
                // sees completion before it sees success or error.
                listener.onComplete();
                purchaseSubscription(subscription, purchase, product, listener);
            }
        });
    }

    /**
     * Reads a developer boolean keyed by a string resource, which is false when unset. When it is
     * set, rebuilds the SkuDetails from their original JSON with price_currency_code forced to
     * "USD". If the JSON fails to parse, the stack trace is printed and the original details are
     * kept. The details are always written back to the product, changed or not.
     */
    public final void applyCurrencyOverride(Product product) {
        SkuDetails skuDetails = product.getSkuDetails();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean override = preferences.getBoolean(context.getString(R.string.agi_app_settings_dev_currency_override), false);

        if (override) {
            JSONObject json = null;
            try {
                json = new JSONObject(skuDetails.getOriginalJson());
                json.put("price_currency_code", "USD");
                skuDetails = new SkuDetails(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        product.setSkuDetails(skuDetails);

    }

}
