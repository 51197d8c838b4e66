/*
 * Delivery type for sharing: it fixes the icon, intent action, analytics action and type, and
 * reports sender and recipient strings. Its availability mirrors the email option's flag check, so
 * it is offered exactly when email is not flagged.
 */
package send.delivery.share;

import agi.analytics.Event;
import agi.apiclient.content.Flag;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.contacts.ContactRecord;

import android.content.Context;
import android.os.Bundle;

import app.delivery.DeliveryType;

import kotlin.jvm.internal.Intrinsics;

public final class ShareDeliveryOption implements DeliveryType {
    @Override
    public int getIconResId() {
        return R.drawable.delivery_option_share;
    }

    @Override
    public boolean isAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return !isEmailFlagged();
    }

    @Override
    public AgiAppIntent.Action getIntentAction() {
        return AgiAppIntent.Action.SEND;
    }

    @Override
    public String formatSender(ContactRecord sender) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        String email = sender.email;
        // Throws if the sender's email is null, so callers must pass a record with an email set.
        Intrinsics.checkNotNullExpressionValue(email, "sender.email");
        return email;
    }

    public final boolean isEmailFlagged() {
        // Same test as the email option: flagged only when the email flag is defined but disabled.
        return Flag.isDefinedFor(Flag.ECard.EMAIL) && !Flag.isEnabledFor(Flag.ECard.EMAIL);
    }

    @Override
    public Event.Action getEventAction() {
        return Event.Action.Send;
    }

    @Override
    public boolean acceptsBundle(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        return true;
    }

    @Override
    public String getKeyPrefix() {
        return "facebook";
    }

    @Override
    public String getType() {
        return "share";
    }

    @Override
    public boolean includesUserPages() {
        return true;
    }

    @Override
    public String formatRecipient(ContactRecord recipient) {
        Intrinsics.checkNotNullParameter(recipient, "recipient");
        // Recipient contents are ignored; every call returns the same fixed string.
        return "android-share-sheet";
    }

    @Override
    public int getTitleResId() {
        return -1;
    }
}
