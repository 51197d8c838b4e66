/*
 * Formats a GiftCard's getImageUrl string as a card number and builds a display name from the
 * merchant name.
 */
package com.callelin.gift;

import agi.apiclient.gift.GiftCard;

import android.content.Context;

public class Disclaimer {

    public GiftCard model;
    public enum Asterisk {
        ON,
        OFF
    }

    public Disclaimer(Context context, GiftCard model) {
        Context appContext = context.getApplicationContext();
        this.model = model;
    }

    public boolean hasCardNumber() {
        return !"".equals(model.getImageUrl());
    }

    /**
     * Empty input is returned unchanged. Otherwise OFF strips one leading '*', ON adds one if
     * missing, and every '*' then becomes U+2217. For "1234", ON gives "∗1234"; for "*1234", OFF
     * gives "1234".
     */
    public final String formatNumber(Asterisk addAsteriskPrefix) {
        String formatted = model.getImageUrl();
        if (formatted.length() == 0) {
            return formatted;
        }
        else if (addAsteriskPrefix == Asterisk.OFF) {
            if (formatted.startsWith("*")) {
                formatted = formatted.substring(1, formatted.length());
            }
        } else if (addAsteriskPrefix == Asterisk.ON) {
            if (!formatted.startsWith("*")) {
                formatted = "*" + formatted;
            }
        }

        return formatted.replace("*", "\u2217");
    }

    public String getDisplayName() {
        StringBuilder names = new StringBuilder(model.getMerchantName());
        names.append(" Gift Card");

        // Appends U+2217 after " Gift Card" whenever the number string is non-empty.
        if (hasCardNumber()) {
            names.append("\u2217");
        }

        return names.toString();
    }

    public String getMaskedNumber() {
        return formatNumber(Asterisk.ON);
    }
}
