/*
 * Describes the gift card table for the content provider and turns its rows and partner JSON into
 * objects. The column constants name the SQLite columns that GiftCardProvider creates, and
 * MerchantProvider selects them through PROJECTION. CONTENT_URI addresses the provider's giftcards
 * path. GiftCardBuilder wraps a Cursor and produces a GiftCard that keeps only the merchant name
 * and image URL. GiftCardPersonalization validates its JSON through isValid in the constructor, so
 * any instance its getters read from already holds a valid gift object.
 */
package agi.apiclient.gift;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.giftcard.GiftCardBase;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCard implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse(
            String.format("content://%s/%s", GiftCardProvider.AUTHORITY, "giftcards"));
    public static final String FIELD_MERCHANT_ID = "merchant_id";
    public static final String FIELD_TC = "terms_and_conditions";
    public static final String FIELD_GIFT_CARD_NAME = "gift_card_name";
    public static final String FIELD_IMAGE = "giftcard_image";
    public static final String FIELD_STORE_ICON = "merchant_icon_image";
    public static final String FIELD_OPENING_BALANCE = "opening_balance";
    public static final String FIELD_MERCHANT_NAME = "merchant_name";
    public static final String FIELD_RAW_MERCHANT_NAME = "raw_merchant_name";
    public static final String FIELD_CURRENCY_CODE = "card_currency_code";
    public static final String FIELD_GIFT_CARD_ID = "giftcard_id";
    public static final String FIELD_PARTNER_ID = "partner_id";
    public static final String TABLE_NAME = "giftcards";
    /**
     * Column list that MerchantProvider.queryByMerchantAndBalance selects from its join of the
     * merchants and gift card tables; every entry is a column that GiftCardProvider.createTableSql
     * declares.
     */
    public static final String[] PROJECTION = {
            GiftCard.FIELD_CURRENCY_CODE,
            GiftCard.FIELD_GIFT_CARD_ID,
            GiftCard.FIELD_IMAGE,
            GiftCard.FIELD_GIFT_CARD_NAME,
            GiftCard.FIELD_STORE_ICON,
            GiftCard.FIELD_MERCHANT_ID,
            GiftCard.FIELD_MERCHANT_NAME,
            GiftCard.FIELD_OPENING_BALANCE,
            GiftCard.FIELD_RAW_MERCHANT_NAME,
            GiftCard.FIELD_PARTNER_ID,
            GiftCard.FIELD_TC,
            GiftCard._ID
    };

    public final String merchantName;
    public final String imageUrl;

    public String getMerchantName() {
        return merchantName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Accepts any GiftCardBase subtype; GiftCardBuilder.buildGiftCard passes itself here.
     */
    public <T extends GiftCardBase> GiftCard(T builder) {
        // Only the merchant name and image are kept; the other values are read and dropped.
        builder.getCurrencyCode();
        builder.getGiftcardId();
        builder.getGiftcardName();
        builder.getMerchantIconImage();
        builder.getMerchantId();
        builder.getOpeningBalance();
        this.merchantName = builder.getMerchantName();
        builder.getRawMerchantName();
        builder.getTermsAndConditions();
        builder.getPartnerId();
        this.imageUrl = builder.getGiftcardImage();
    }

    /**
     * Wraps partner JSON shaped as an object under the key gift. Inside it, partner_id must be a
     * non-negative number, and partner_price, partner_merchant_name and image_url must be
     * non-empty strings. partner_product_id and partner_merchant_id are checked only when present.
     */
    public static class GiftCardPersonalization {
        private static final String ROOT_ELEMENT = "gift";
        public static final String PARTNER_MERCHANT_NAME = "partner_merchant_name";
        public static final String PARTNER_ID = "partner_id";
        public static final String IMAGE_URL = "image_url";
        public static final String PARTNER_PRODUCT_ID = "partner_product_id";
        public final JSONObject personalization;
        public static final String PARTNER_PRICE = "partner_price";
        public static final String PARTNER_MERCHANT_ID = "partner_merchant_id";

        public String getImageUrl() {
            return getStringField(IMAGE_URL);
        }

        /**
         * Throws IllegalArgumentException if the object is null, lacks the key, or holds an empty
         * string there; a JSONException from getString propagates to the caller.
         */
        public static void requireNonEmptyString(String field, JSONObject giftObject) throws JSONException {
            requireNonNull(giftObject);
            requireCondition(field, giftObject.has(field));
            if (TextUtils.isEmpty(giftObject.getString(field))) {
                throw new IllegalArgumentException(String.format("Invalid gift card value for %s ", field));
            }
        }

        public String getPartnerMerchantId() {
            return getStringField(PARTNER_MERCHANT_ID);
        }

        public String getPartnerMerchantName() {
            return getStringField(PARTNER_MERCHANT_NAME);
        }

        public static void requireNonNull(Object value) {
            if (value == null) {
                throw new IllegalArgumentException("Value can't be null.");
            }
        }

        /**
         * Rejects invalid input before storing it, so the getters below never start from an object
         * that failed isValid.
         */
        public GiftCardPersonalization(JSONObject personalization) throws InvalidGiftCardException {
            if (!isValid(personalization)) {
                throw new InvalidGiftCardException(String.format(
                        "Personalization must have %s as the root key and all values must be non-empty.", ROOT_ELEMENT));
            }
            this.personalization = personalization;
        }

        public String getPartnerPrice() {
            return getStringField(PARTNER_PRICE);
        }

        /**
         * Returns an empty string when the gift object or the field is absent, and also when
         * reading fails, after logging the JSONException. Example: with
         * {"gift":{"partner_price":"10"}}, asking for partner_price gives "10" and asking for
         * image_url gives "".
         */
        public final String getStringField(String field) {
            String value = "";
            try {
                if (personalization.has(ROOT_ELEMENT)) {
                    JSONObject giftObject = personalization.getJSONObject(ROOT_ELEMENT);
                    if (giftObject.has(field)) {
                        value = giftObject.getString(field);
                    }
                }
            } catch (JSONException jsonException) {
                Logger.error(String.format("Could not find value %s, %s", field, jsonException.getMessage()));
            }
            return value;
        }

        /**
         * getDouble throws JSONException if the value is not numeric; a value such as -1 fails
         * with IllegalArgumentException, while 0 passes.
         */
        public static void requireNonNegativeDouble(String field, JSONObject giftObject) throws JSONException {
            requireNonNull(giftObject);
            requireCondition(field, giftObject.has(field));
            double value = giftObject.getDouble(field);
            if (value < 0) {
                throw new IllegalArgumentException(String.format("Invalid gift card value for %s ", field));
            }
        }

        public static void requireCondition(String field, boolean condition) {
            if (!condition) {
                throw new IllegalArgumentException(String.format("Invalid gift card value for %s ", field));
            }
        }

        /**
         * Runs the checks in order and stops at the first failure. Both IllegalArgumentException
         * and JSONException become false after a debug log, so callers see only a boolean.
         * Example: a gift object with partner_id 3 and the three strings non-empty passes; the
         * same object with partner_price set to an empty string fails at the second check.
         */
        public static boolean isValid(JSONObject personalization) {
            try {
                requireNonNull(personalization);
                requireCondition(ROOT_ELEMENT, personalization.has(ROOT_ELEMENT));
                JSONObject giftObject = personalization.getJSONObject(ROOT_ELEMENT);
                requireNonNegativeDouble(PARTNER_ID, giftObject);
                requireNonEmptyString(PARTNER_PRICE, giftObject);
                requireNonEmptyString(PARTNER_MERCHANT_NAME, giftObject);
                requireNonEmptyString(IMAGE_URL, giftObject);
                // Optional keys are validated only when present, so leaving them out is valid but
                // supplying them negative or empty is not.
                if (giftObject.has(PARTNER_PRODUCT_ID)) {
                    requireNonNegativeDouble(PARTNER_PRODUCT_ID, giftObject);
                }
                if (giftObject.has(PARTNER_MERCHANT_ID)) {
                    requireNonEmptyString(PARTNER_MERCHANT_ID, giftObject);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                Logger.debug("Invalid gift card: " + illegalArgumentException.getStackTrace());
                Logger.debug("Personalization " + personalization);
                return false;
            } catch (JSONException e) {
                Logger.debug(String.format("JSON error, invalid gift card: %s ", e.getMessage()));
                return false;
            }
            return true;
        }
    }

    public static class InvalidGiftCardException extends Exception {
        public InvalidGiftCardException(String message) {
            super(message);
        }
    }

    /**
     * Cursor-backed builder; buildGiftCard hands itself to the GiftCard constructor, which keeps
     * only the merchant name and image from it.
     */
    public static class GiftCardBuilder extends GiftCardBase {
        public GiftCardBuilder(Cursor cursor) {
            super(cursor);
        }

        /**
         * commit returns this without doing anything further, so getSelf yields this same builder.
         */
        public GiftCardBase getSelf() {
            commit();
            return this;
        }

        public GiftCard buildGiftCard() {
            return new GiftCard(this);
        }

        public GiftCardBuilder commit() {
            return this;
        }
    }

}
