/*
 * Drives the recipient form's send: a submit or search validates the entered recipients, a valid
 * list starts the send, and once the upload has finished the draft is reloaded and posted to the
 * API with sender, occasion, privacy flag and recipients filled in. The signed-in user is fetched
 * in onCreate and is required when the draft arrives; the active flag set in startSend lets upload
 * broadcasts continue the send if the upload is still running.
 */
package com.callelin.send;

import agi.apiclient.content.Draft;
import agi.app.send.AddContactFragment;
import agi.client.types.User;
import agi.client.validator.ValidationError;

import android.os.Bundle;

import app.client.ApiClient;
import app.ui.UploaderHolder;
import app.delivery.ValidationMessages;
import app.ui.SearchActionBinder.SearchListener;
import app.upload.UploadManager;
import app.util2.Logger;
import app.validation.RecipientsValidator;
import app.validation.ValidationResult;

import com.callelin.R;
import com.callelin.app.SimpleDialogFragment;

import java.util.List;

import org.json.JSONException;

/**
 * Main activity for all forms that validate recipient addresses and send out a draft.
 */
public abstract class RecipientsFormActivity extends SendDraftActivity 
                                             implements SearchListener, 
                                                          AddContactFragment.OnSubmitListener {

    public abstract ValidationMessages getValidator();
    
    @Override
    public String getActivityName() { return "FormActivity"; }
    
    /**
     * Null by default; a subclass can override it to give the draft an occasion.
     */
    public String getOccasion() { return null; }

    @Override
    public void onSubmit() {
        validateAndSubmit();
    }
    
    @Override
    public void onDraftLoaded(Draft draft) {
        this.draft = draft;
        AddContactFragment contactFragment = (AddContactFragment) 
                getSupportFragmentManager().findFragmentById(R.id.add_contact_fragment);
        
        // Without the add-contact fragment nothing is posted. If the user request from onCreate
        // has not returned, or failed, user is still null and an error dialog is shown instead.
        if (contactFragment != null) {
            if (user == null) {
                runOnUiThread(new ShowErrorRunnable());
                return;
            }
            try {
                draft.setSender(user.getFullName(), formatRecipientUser(user));
                draft.setOccasion(getOccasion());
                draft.setPrivate(getResources().getBoolean(R.bool.agi_disable_community_sharing));
                draft.fixThumb();

                // Format the recipients
                String[] recipients = contactFragment.getEnteredRecipients();
                for (String recipient : recipients) {
                    // Each entered recipient is added with an empty name and the help-text prefix
                    // from formatRecipientEmail.
                    draft.addRecipient("", formatRecipientEmail(recipient));
                } 

                // ECardCallback routes the result back to the UI thread: success to
                // onCardReceived, errors to a dialog or a finish broadcast.
                ApiClient.getInstance(getBaseContext()).postDraft(draft, new ECardCallback());
            } catch (JSONException ex) {
                Logger.printError("FormActivity", ex.getMessage());
                runOnUiThread(new ShowErrorRunnable());
            }
        }
    }
    

    /**
     * Validates the entered recipients and starts sending when they are valid.
     */
    @Override
    public void validateAndSubmit() {
        AddContactFragment contactFragment = (AddContactFragment) 
                getSupportFragmentManager().findFragmentById(R.id.add_contact_fragment);
        
        String[] input = contactFragment.getEnteredRecipients();
        RecipientsValidator validation = new RecipientsValidator(getValidator().getErrorFormatter(), input);
        handleValidation(validation);
    }

    public final String formatRecipientEmail(String email) {
        // Example: help text H and input x give H:x.
        return getValidator().getHelpText() + ":" + email;
    }
    
    public final String formatRecipientUser(User user) {
        return getValidator().getHelpText() + ":"
                + getValidator().formatUserError(getApplicationContext(), user);
    }

    
    public final void startSend() {
        setActive(true);
        // If the upload is still running nothing more happens here; the upload-complete or
        // upload-error broadcast later calls reloadDraftIfActive or onUploadError, which act
        // because active is now true.
        showDialog(ACTIVITY_DIALOG_ID);
        
        UploadManager uploader = ((UploaderHolder) getApplication()).getUploader();        
        if (uploader != null && uploader.isFinished()) {
            if (uploader.isFailed()) {
                onUploadError();
            } else {
                reloadDraftIfActive();
            }
        }
    }
    
    public final void showValidationErrors(List<ValidationError> errors) {
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                getString(R.string.invalid_title), 
                getString(R.string.invalid_message),
                getValidator().buildErrorMessage(getApplicationContext(), errors),
                getString(R.string.okay)
        );
        
        dialog.show(getSupportFragmentManager(), "dialog_invalid");
    }
    
    public void handleValidation(ValidationResult validationResult) {
        if (validationResult.isValid()) {
            startSend();
        } else {
            showValidationErrors(validationResult.getErrors());
            
        }
    }

    @Override
    public void onSearch() {
        validateAndSubmit();
    }
    
    /**
     * Separate from the inherited DraftDecorator that getDraft() returns; it holds the last Draft
     * loaded.
     */
    public Draft draft;
    public User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded asynchronously; the error branch leaves user null, which onDraftLoaded reports as
        // a send error.
        client.loadUser(new ApiClient.Callback<User>() {
            @Override
            public void onSuccess(User response) {
                user = response;
            }

            @Override
            public void onError(int responseCode, String error, String helpMessage) {
            }
        });
    }
    
}
