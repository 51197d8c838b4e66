/*
 * Holds shared gift-card fields with defaults and fills them by column name from a database Cursor
 * row. Every setter assigns its field, calls the subclass's commit, and returns this cast to T, so
 * calls chain on the subclass type. The constructor goes through the setters, so with a cursor,
 * commit runs eleven times during construction, before any subclass field initializers or
 * constructor body have run. A null cursor leaves every default in place and calls commit no
 * times.
 */
package app.giftcard;

import android.database.Cursor;

import app.client.storage.CursorReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * T must be the subclass itself, or the (T) casts in the setters fail where callers use the
 * result.
 */
public abstract class GiftCardBase<T extends GiftCardBase<T>> {
    public String currencyCode = "";
    public int giftcardId = -1;
    public String giftcardImage = "";
    public String giftcardName = "";
    public String merchantIconImage = "";
    public String merchantId = "";
    public String merchantName = "";
    /**
     * The balance defaults to zero until a row supplies one.
     */
    public BigDecimal openingBalance = new BigDecimal(BigInteger.ZERO);
    public String rawMerchantName = "";
    public int partnerId = -1;
    public String termsAndConditions = "";

    public GiftCardBase(final Cursor cursor) {
        if (cursor != null) {
            final CursorReader reader = new CursorReader(cursor);
            // Several column names differ from the field names, such as card_currency_code and
            // gift_card_name.
            setCurrencyCode(reader.getString("card_currency_code"));
            setGiftcardId(reader.getInt("giftcard_id"));
            setGiftcardName(reader.getString("gift_card_name"));
            setOpeningBalance(reader.getDecimal("opening_balance"));
            setRawMerchantName(reader.getString("raw_merchant_name"));
            setMerchantIconImage(reader.getString("merchant_icon_image"));
            setMerchantName(reader.getString("merchant_name"));
            setMerchantId(reader.getString("merchant_id"));
            setGiftcardImage(reader.getString("giftcard_image"));
            setPartnerId(reader.getInt("partner_id"));
            setTermsAndConditions(reader.getString("terms_and_conditions"));
        }
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public int getGiftcardId() {
        return this.giftcardId;
    }

    public String getGiftcardImage() {
        return this.giftcardImage;
    }

    public String getGiftcardName() {
        return this.giftcardName;
    }

    public String getMerchantIconImage() {
        return this.merchantIconImage;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public BigDecimal getOpeningBalance() {
        return this.openingBalance;
    }

    public int getPartnerId() {
        return this.partnerId;
    }

    public String getRawMerchantName() {
        return this.rawMerchantName;
    }

    public String getTermsAndConditions() {
        return this.termsAndConditions;
    }

    @SuppressWarnings("unchecked")
    public T setCurrencyCode(final String currencyCode) {
        this.currencyCode = currencyCode;
        commit();
        return (T) this;
    }

    /**
     * Runs after every setter, including each one the constructor calls.
     */
    public abstract T commit();

    @SuppressWarnings("unchecked")
    public T setGiftcardId(final int giftcardId) {
        this.giftcardId = giftcardId;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setGiftcardImage(final String giftcardImage) {
        this.giftcardImage = giftcardImage;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setGiftcardName(final String giftcardName) {
        this.giftcardName = giftcardName;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMerchantIconImage(final String merchantIconImage) {
        this.merchantIconImage = merchantIconImage;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMerchantId(final String merchantId) {
        this.merchantId = merchantId;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMerchantName(final String merchantName) {
        this.merchantName = merchantName;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setOpeningBalance(final BigDecimal openingBalance) {
        this.openingBalance = openingBalance;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPartnerId(final int partnerId) {
        this.partnerId = partnerId;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setRawMerchantName(final String rawMerchantName) {
        this.rawMerchantName = rawMerchantName;
        commit();
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setTermsAndConditions(final String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
        commit();
        return (T) this;
    }
}
