/*
 * Email delivery type: reports its icon, intent action, type and key strings, formats senders and
 * recipients by their email address, and turns validation errors into localized text. Availability
 * combines this instance's enabled flag with the global Flag check for email.
 */
package send.delivery.email;

import agi.analytics.Event;
import agi.apiclient.content.Flag;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.client.types.User;
import agi.client.validator.ValidationError;
import agi.contacts.ContactRecord;

import android.content.Context;
import android.os.Bundle;

import app.delivery.DeliveryType;
import app.delivery.ValidationMessages;

import app.format.EmailErrorFormatter;
import app.format.ErrorFormatter;

import java.util.List;

public class EmailDeliveryOption implements DeliveryType, ValidationMessages {
    /**
     * Defaults to true; the one-argument constructor can turn the option off.
     */
    public boolean enabled = true;

    @Override public boolean acceptsBundle(Bundle b) {
        return true;
    }

    @Override public Event.Action getEventAction() {
        return null;
    }

    @Override public int getIconResId() {
        return R.drawable.delivery_option_email;
    }

    @Override public int getTitleResId() {
        return -1;
    }

    @Override public boolean isAvailable(Context c) {
        // The flag check wins over enabled: when email is flagged, the option is unavailable even
        // if enabled is true.
        if (isEmailFlagged()) return false;
        return enabled;
    }

    @Override public AgiAppIntent.Action getIntentAction() {
        return AgiAppIntent.Action.VIEW_SEND_EMAIL;
    }

    @Override public boolean includesUserPages() {
        return true;
    }

    @Override public String getKeyPrefix() {
        return "mailto";
    }

    @Override public String getHelpText() {
        return "mailto";
    }

    @Override public String getType() {
        return "email";
    }

    @Override public String formatSender(ContactRecord sender) {
        return sender.email;
    }

    @Override public String formatUserError(Context c, User user) {
        return user.getEmail();
    }

    @Override public String buildErrorMessage(Context c, List<ValidationError> errors) {
        StringBuilder sb = new StringBuilder();

        // Messages are concatenated in list order with no separator, and errors other than the two
        // handled kinds add nothing; an empty list yields an empty string, and
        // [ERROR_FIELDS_EMPTY, ERROR_INVALID] gives the empty-form text followed by the invalid
        // text.
        for (ValidationError e : errors) {
           if (e == ValidationError.ERROR_FIELDS_EMPTY) {
               sb.append(c.getString(R.string.form_error_empty));
           } else if (e == ValidationError.ERROR_INVALID) {
                sb.append(c.getString(R.string.form_error_invalid));
           }
        } return sb.toString();
    }

    @Override public ErrorFormatter getErrorFormatter() {
        return new EmailErrorFormatter();
    }

    @Override public String formatRecipient(ContactRecord recipient) {
        return recipient.email;
    }

    public boolean isEmailFlagged() {
        // Flagged only when the email flag is defined and disabled; an undefined flag leaves email
        // available.
        return Flag.isDefinedFor(Flag.ECard.EMAIL) && !Flag.isEnabledFor(Flag.ECard.EMAIL);
    }

    public EmailDeliveryOption() {}

    public EmailDeliveryOption(boolean enabled) {
        this.enabled = enabled;
    }
}
