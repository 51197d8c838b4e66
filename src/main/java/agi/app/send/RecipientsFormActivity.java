/*
 * Collects recipient addresses, checks them, and posts the draft to them. Subclasses supply the
 * input field, the validator messages and the contact extraction. onSearch runs
 * RecipientsValidator on the field's addresses, then either calls the subclass's onRecipientsValid
 * or shows the errors. onCreate loads the current user in the background. When the uploaded draft
 * arrives, onUploadedDraftLoaded fills in the sender, today's date, the cc flag and the prefixed
 * recipients, then posts the draft through ApiClient. If the user has not arrived by then, it
 * shows an error dialog instead. Picking a contact goes through a ContactsRepository; one address
 * is appended, and several open a chooser dialog.
 */
package agi.app.send;

import agi.apiclient.content.Draft;
import agi.app.R;
import agi.client.types.User;
import agi.client.validator.ValidationError;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.client.ApiClient;
import app.delivery.RecipientsField;
import app.delivery.ValidationMessages;
import app.dialog.SimpleMessageDialog;
import app.ui.SearchActionBinder.SearchListener;
import app.util.DateFormatter;
import app.contacts.ContactsRepository;
import app.contacts.ContactsRepositoryFactory;
import app.util2.Logger;
import app.validation.RecipientsValidator;
import app.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Base activity for forms that collect recipient addresses, validate them and add them to a
 * draft before it is sent.
 */
public abstract class RecipientsFormActivity extends SendDraftActivity
    implements SearchListener {

    /**
     * Request code for the contact picker; the dialog id on the next line is used with showDialog
     * and onCreateDialog.
     */
    private static final int PICK_CONTACT_REQUEST = 2001;
    private static final int CONTACT_ADDRESS_CHOOSER = 2002;
    public ContactsRepository contactPicker;
    /**
     * Holds the picked addresses between onActivityResult and the chooser dialog that reads them.
     */
    public ArrayList<String> pickedAddresses;
    public Draft draft;
    public User user;

    @Override
    public void onUploadedDraftLoaded(final Draft draft) {
        this.draft = draft;
        // The user arrives asynchronously from onCreate; if it has not loaded or the load failed,
        // an error dialog is shown on the UI thread.
        if (user == null) {
            runOnUiThread(new ShowErrorDialogTask());
            return;
        }
        try {
            // user is set by the getCurrentUser callback started in onCreate.
            draft.setSender(user.getFullName(), userKey(user));
            draft.setDeliveryDate(getDeliveryDateText());
            draft.setCcSender(getResources().getBoolean(R.bool.config_should_cc_sender));
            // Clearing the recipients first keeps a repeated send from adding the addresses twice.
            draft.resetRecipients();

            String[] recipients = getRecipientInput().getRecipients();
            for(String address : recipients) {
                draft.addRecipient("", qualifyAddress(address));
            }

            ApiClient.getInstance(getBaseContext()).postDraft(draft, new ECardCallback());
        } catch (JSONException e) {
            Logger.printError("FormActivity", e.getMessage());
            runOnUiThread(new ShowErrorDialogTask());
        }
    }

    public void pickContact() {
        this.contactPicker = ContactsRepositoryFactory.create();
        // The repository supplies the content URI the system picker browses.
        Intent contactIntent = new Intent(Intent.ACTION_PICK, this.contactPicker.getUri());
        startActivityForResult(contactIntent, PICK_CONTACT_REQUEST);
    }

    @Override
    public void onSearch() {
        validateRecipients();
    }

    public final Dialog showValidationErrors(List<ValidationError> errors) {
        dialog = new SimpleMessageDialog(this, getString(R.string.account_error_title), getString(R.string.account_error_header), getValidator().buildErrorMessage(getApplicationContext(), errors), getString(R.string.button_continue));

        dialog.show();
        return dialog;
    }

    public void validateRecipients() {
        // The validator checks the current field contents using the subclass's error formatter.
        RecipientsValidator validator = new RecipientsValidator(getValidator().getErrorFormatter(), getRecipientInput().getRecipients());
        ValidationResult result = validator;
        // Valid input goes to the subclass; otherwise the error dialog is kept in the shared
        // dialog field.
        if(result.isValid()) {
            onRecipientsValid();
        } else {
            dialog = showValidationErrors(result.getErrors());
        }
    }

    public abstract void onRecipientsValid();

    /**
     * The day the card goes out (M/d/yyyy): today, unless the form lets the user pick a day.
     */
    public String getDeliveryDateText() {
        // Subclasses that let the user choose a day override this; the value is written onto the
        // draft before posting.
        return DateFormatter.formatToday();
    }

    public abstract RecipientsField getRecipientInput();

    public abstract ValidationMessages getValidator();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The finished request is closed before its result is handled.
        finishActivity(requestCode);

        if (resultCode == RESULT_OK && requestCode == PICK_CONTACT_REQUEST) {
            // The repository is created again if pickContact's instance is not available.
            if (contactPicker == null) {
                contactPicker = ContactsRepositoryFactory.create();
            }

            this.pickedAddresses = extractAddresses(contactPicker, data.getData());
            if (this.pickedAddresses == null || this.pickedAddresses.size() == 0) {
                Toast.makeText(this, getNoContactsMessage(), Toast.LENGTH_LONG).show();
            } else {
                // A single address is appended directly; two or more go through the chooser
                // dialog.
                if (pickedAddresses.size() == 1) {
                    getRecipientInput().append(pickedAddresses.get(0));
                } else {
                    showDialog(CONTACT_ADDRESS_CHOOSER);
                }
            }
        }
    }

    public abstract ArrayList<String> extractAddresses(ContactsRepository contactPicker, Uri data);

    public abstract String getNoContactsMessage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The error callback is empty, so user stays null and onUploadedDraftLoaded shows the
        // error dialog.
        client.loadUser(new ApiClient.Callback<User>() {
            @Override
            public void onSuccess(User result) {
                RecipientsFormActivity.this.user = result;
            }

            @Override
            public void onError(int httpResponseCode, String title, String detail) {
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {

        if (id == CONTACT_ADDRESS_CHOOSER) {
            // Choices are built from the addresses saved by onActivityResult.
            CharSequence choices[] = this.pickedAddresses.toArray(new CharSequence[this.pickedAddresses.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getPickerTitle());
            builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing the dialog rather than dismissing it makes the next pick rebuild it
                    // with fresh addresses.
                    getRecipientInput().append(choices[which].toString());
                    removeDialog(CONTACT_ADDRESS_CHOOSER);
                }
            });

            dialog = builder.create();
        }

        return super.onCreateDialog(id);
    }

    public abstract String getPickerTitle();

    public final String qualifyAddress(String recipient) {
        // The prefix is the validator's help text joined to the address with a colon.
        String namespace = getValidator().getHelpText();
        return namespace + ":" + recipient;
    }

    public final String userKey(User user) {
        // The sender key uses the same prefix and colon, followed by the validator's
        // formatUserError text for the user.
        String namespace = getValidator().getHelpText();
        return namespace + ":" + getValidator().formatUserError(getApplicationContext(), user);
    }
}
