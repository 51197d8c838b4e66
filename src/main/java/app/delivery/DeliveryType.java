package app.delivery;

import agi.analytics.Event;
import agi.app.AgiAppIntent;
import agi.contacts.ContactRecord;

import android.content.Context;
import android.os.Bundle;

/**
 * One delivery channel. DraftSender prefixes the formatted sender and recipient strings with
 * getKeyPrefix() and ":".
 */
public interface DeliveryType {
    int getTitleResId();
    int getIconResId();
    String getType();
    String getKeyPrefix();
    AgiAppIntent.Action getIntentAction();
    Event.Action getEventAction();

    boolean acceptsBundle(Bundle bundle);

    /**
     * Format a sender string meant to be included in a draft document.
     */
    String formatSender(ContactRecord sender);

    /**
     * Format a recipient string meant to be included in a draft document.
     */
    String formatRecipient(ContactRecord recipient);

    /**
     * Determines whether this delivery method should display User page headers/footers.
     */
    boolean includesUserPages();

    /**
     * Checks that this delivery option is available.
     */
    boolean isAvailable(Context context);
}
