/*
 * Describes an in-app product to buy or one already bought, and carries it between Android
 * components as a Parcelable. A subclass of the generic builder gathers fields through chained
 * setters, and DefaultPurchasableProduct copies them once in its constructor, taking JSON and
 * signature from an attached Purchase when one is set. After that only json, signature and
 * skuDetails can change. Parceling writes the fields in a fixed order and the Parcel constructor
 * reads them back in the same order, with SkuDetails stored as its original JSON text so it can be
 * rebuilt on the other side.
 */
package agi.account;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.Logger;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Price, product id and offer code have only getters here; json, signature and SkuDetails are the
 * only values with setters.
 */
public interface PurchasableProduct extends Parcelable {
    String getOfferCode();

    String getPrice();

    String getSignature();

    String getJson();

    String getProductId();

    int getSourceProduct();

    Currency getCurrency();

    SkuDetails getSkuDetails();

    void setJson(String json);

    void setSignature(String signature);

    void setSkuDetails(SkuDetails skuDetails);

    /**
     * Self-typed builder: T is the concrete subclass, so the setters return T and a chain of calls
     * keeps the subclass's own methods in reach. sku, offerCode and extraData start as empty
     * strings and sourceProduct as 0, so those values never reach a product as null when left
     * unset, while productId, price, json and signature can.
     */
    abstract class PurchasableProductBuilder<T extends PurchasableProductBuilder<T>> {
        public String extraData = "";
        public SkuDetails skuDetails;
        public String json;
        public String signature;
        public String price;
        public String sku = "";
        public String productId;
        public boolean subscription = false;
        public Purchase purchase;
        public String offerCode = "";
        public int sourceProduct = 0;

        // Returns null for an empty string or JSON that cannot be parsed.
        public static SkuDetails createSkuDetails(String skuDetailsJson) {
            // An empty string is what writeToParcel stores when skuDetails is null, so this check
            // turns it back into null instead of letting parsing fail.
            if (!"".equals(skuDetailsJson)) {
                try {
                    return new SkuDetails(skuDetailsJson);
                } catch (JSONException e) {
                    Logger.error("Could not create SkuDetails " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Subclasses return themselves; each setter calls it and then casts this to T.
         */
        public abstract T self();

        public PurchasableProductBuilder() {
        }

        public String getOfferCode() {
            return this.offerCode;
        }

        public String getJson() {
            // An attached Purchase takes precedence over the json field, so a product built from a
            // completed purchase carries the Purchase's original JSON.
            if (this.purchase != null) {
                return this.purchase.getOriginalJson();
            }
            return this.json;
        }

        public String getPrice2() {
            return this.price;
        }

        public String getProductId() {
            return this.productId;
        }

        public String getSignature2() {
            // Same precedence as getJson: when a purchase is set, its signature replaces the
            // signature field.
            return this.purchase != null ? this.purchase.getSignature() : this.signature;
        }

        public String getSku() {
            return this.sku;
        }

        public SkuDetails getSkuDetails() {
            return this.skuDetails;
        }

        public int getSourceProduct() {
            return this.sourceProduct;
        }

        public T setProductId(String productId) {
            this.productId = productId;
            this.self();
            // The unchecked cast holds as long as every subclass passes its own type as T.
            return (T) this;
        }

        public boolean isSubscription() {
            return this.subscription;
        }

        public T setOfferCode(String offerCode) {
            this.offerCode = offerCode;
            this.self();
            return (T) this;
        }

        public T setSku(String sku) {
            this.sku = sku;
            this.self();
            return (T) this;
        }

        public T setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            this.self();
            return (T) this;
        }

        public String getExtraData() {
            return this.extraData;
        }
    }

    /**
     * Built either from a builder or from a Parcel; every field except json, signature and
     * skuDetails is final.
     */
    class DefaultPurchasableProduct implements PurchasableProduct {
        public final String productId;
        public final String price;
        public final String sku;
        public final String offerCode;
        public final int sourceProduct;
        public final boolean subscription;
        public final String extraData;
        public String json;
        public String signature;
        public SkuDetails skuDetails;
        /**
         * Required by Parcelable; rebuilds products through the Parcel constructor, which must
         * read the fields in writeToParcel's order.
         */
        public static final Parcelable.Creator<PurchasableProduct> CREATOR = new Parcelable.Creator<PurchasableProduct>() {
            @Override
            public PurchasableProduct createFromParcel(Parcel source) {
                return new DefaultPurchasableProduct(source);
            }

            @Override
            public PurchasableProduct[] newArray(int size) {
                return new PurchasableProduct[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getOfferCode() {
            return this.offerCode;
        }

        public void logCurrencyError(Exception e) {
            Logger.error(String.format("No purchase info available, defaulting to USD. %s ", e.getMessage()));
        }

        @Override
        public String getPrice() {
            return this.price;
        }

        @Override
        public String getSignature() {
            return this.signature;
        }

        @Override
        public String getJson() {
            return this.json;
        }

        @Override
        public String getProductId() {
            return this.productId;
        }

        @Override
        public int getSourceProduct() {
            return this.sourceProduct;
        }

        @Override
        public SkuDetails getSkuDetails() {
            return this.skuDetails;
        }

        @Override
        public void setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }

        @Override
        public String toString() {
            // getCurrency is called twice here, so the SkuDetails JSON is parsed twice and a
            // currency error can be logged twice.
            return "-------\n" + this.getClass().getName() + "\nPrice: " + this.getPrice() + "\nCurrency code: " + this.getCurrency().getCurrencyCode() + "\nJson: " + this.getJson() + "\nSku: " + this.getSkuDetails() + "\nSignature: " + this.getSignature() + "\nSku: " + this.getSku() + "\nProduct Id: " + this.getProductId() + "\nOffer code: " + this.getOfferCode() + "\nSource product: " + this.getSourceProduct() + "\nCurrency code: " + this.getCurrency().getCurrencyCode();
        }

        /**
         * Copies every builder value once; the builder's getJson and getSignature2 have already
         * chosen between the Purchase and the plain fields, and later changes to the builder do
         * not reach this product.
         */
        public DefaultPurchasableProduct(PurchasableProductBuilder<?> builder) {
            this.productId = builder.getProductId();
            this.json = builder.getJson();
            this.signature = builder.getSignature2();
            this.price = builder.getPrice2();
            this.sku = builder.getSku();
            this.skuDetails = builder.getSkuDetails();
            this.offerCode = builder.getOfferCode();
            this.sourceProduct = builder.getSourceProduct();
            this.subscription = builder.isSubscription();
            this.extraData = builder.getExtraData();
        }

        public String getSku() {
            return this.sku;
        }

        @Override
        public Currency getCurrency() {
            // Starts with the currency of Locale.US (US dollar) and replaces it with the code in
            // the SkuDetails JSON, e.g. price_currency_code "EUR" gives the euro. A missing key or
            // malformed JSON raises JSONException and an unknown code raises
            // IllegalArgumentException; both are logged and USD is kept. A null skuDetails skips
            // the lookup.
            Currency currency = Currency.getInstance(Locale.US);
            if (this.skuDetails != null) {
                try {
                    currency = Currency.getInstance(new JSONObject(this.skuDetails.getOriginalJson()).getString("price_currency_code"));
                } catch (IllegalArgumentException e) {
                    this.logCurrencyError(e);
                } catch (JSONException e) {
                    this.logCurrencyError(e);
                }
            }
            return currency;
        }

        @Override
        public void setJson(String json) {
            this.json = json;
        }

        @Override
        public void setSignature(String signature) {
            this.signature = signature;
        }

        /**
         * Reads in exactly the order writeToParcel writes: productId, json, signature, price, sku,
         * SkuDetails JSON, offerCode, sourceProduct, subscription flag, extraData; a change on one
         * side must be mirrored on the other.
         */
        public DefaultPurchasableProduct(Parcel in) {
            this.productId = in.readString();
            this.json = in.readString();
            this.signature = in.readString();
            this.price = in.readString();
            this.sku = in.readString();
            this.skuDetails = PurchasableProductBuilder.createSkuDetails(in.readString());
            this.offerCode = in.readString();
            this.sourceProduct = in.readInt();
            // The flag travels as the int 1 or 0 that writeToParcel writes.
            this.subscription = in.readInt() > 0;
            this.extraData = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.productId);
            dest.writeString(this.json);
            dest.writeString(this.signature);
            dest.writeString(this.price);
            dest.writeString(this.sku);
            // The Parcel carries SkuDetails as its original JSON string; null is written as an
            // empty string, which createSkuDetails maps back to null.
            if (this.skuDetails == null) {
                dest.writeString("");
            } else {
                dest.writeString(this.skuDetails.getOriginalJson());
            }
            dest.writeString(this.offerCode);
            dest.writeInt(this.sourceProduct);
            dest.writeInt(this.subscription ? 1 : 0);
            dest.writeString(this.extraData);
        }
    }
}
