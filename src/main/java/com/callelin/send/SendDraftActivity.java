/*
 * Shared send machinery: it watches upload broadcasts while started, reloads the draft on a
 * background thread once an active send is waiting, and turns API results into UI-thread actions.
 * A successful post reaches onCardReceived; a blocked send triggers broadcastFinish, any other
 * error a dialog chosen by status code. A failed upload shows a retry dialog whose OK button
 * reloads the draft, starts a fresh upload and resubmits through validateAndSubmit. Subclasses
 * supply the finish broadcast, card handling, draft handling and validation.
 */
package com.callelin.send;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.app.AgiAppIntent;
import agi.app.dialog.MessageDialogFragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import app.client.ApiClient;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.ui.UploaderHolder;
import app.dialog.SpinnerDialog;
import app.upload.UploadManager;
import app.util2.Logger;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.callelin.R;

/**
 * Base class for activities that send out drafts.
 */
public abstract class SendDraftActivity extends BaseSendActivity {

    /**
     * Registered in onStart and unregistered in onStop, so upload results arriving while the
     * activity is stopped are not seen here.
     */
    public class UploadStatusReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both branches do nothing unless active is set, because reloadDraftIfActive and
            // onUploadError check it.
            if (AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE).equals(action)) {
                reloadDraftIfActive();
            } else if (AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR).equals(action)) {
                onUploadError();
            }
        }
    }
    
    public class ShowErrorRunnable implements Runnable {

        /**
         * -1 from the no-argument constructor, like any code other than 402, selects the generic
         * error text.
         */
        public final int errorCode;
        
        public ShowErrorRunnable(int errorCode) {
            this.errorCode = errorCode;
        }
        
        public ShowErrorRunnable() {
            this(-1);
        }
        
        @Override
        public void run() {
            // An IllegalStateException from the dialog calls is logged instead of propagated.
            try {                
                removeDialog(ACTIVITY_DIALOG_ID);
                displaySendError(errorCode);
            } catch (IllegalStateException ex) {
                Logger.printError("SendDraftActivity", "Activity has been closed: " + ex.getMessage());
            }
        }
        
    }
    
    public class FinishRunnable implements Runnable {

        @Override
        public void run() {
            try {                
                removeDialog(ACTIVITY_DIALOG_ID);
                broadcastFinish();
            } catch (IllegalStateException ex) {
                Logger.printError("SendDraftActivity", "Activity has been closed: " + ex.getMessage());
            }
        }
    }    
    
    public class ECardCallback implements ApiClient.Callback<ECard> {

        @Override
        public void onError(int responseCode, String err, String help) {
            // Blocked sends finish the flow, other errors show an error dialog
            Runnable handler = ((help != null) && help.contains("block")) ? 
                    new FinishRunnable() :
                    new ShowErrorRunnable(responseCode);

            // Example: a help text containing "blocked" picks FinishRunnable; a null help with
            // code 402 picks ShowErrorRunnable(402). Either way it runs on the UI thread.
            runOnUiThread(handler);
        }

        @Override
        public void onSuccess(final ECard card) {
            // The card is passed to onCardReceived on the UI thread, as with the error path.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCardReceived(card);
                }
            });
        }
    }
    
    protected static final int ACTIVITY_DIALOG_ID = 10001;

    protected static final int UPLOAD_DIALOG_ID = 10006;
    
    public BroadcastReceiver uploadReceiver;

    public DraftLoader draftLoader;

    /**
     * Set by setActive; while false, upload broadcasts neither reload the draft nor show the
     * upload dialog.
     */
    public boolean active = false;

    public abstract void broadcastFinish();

    public abstract void onCardReceived(ECard card);
    
    public abstract void onDraftLoaded(Draft draft);

    public abstract void validateAndSubmit();

    public void loadDraft() {
        // load the draft off the UI thread
        new Thread(new Runnable() {
          @Override
          public void run() {
            // draftLoader holds the pending loader so onStop can release it; each callback clears
            // it first.
            draftLoader = new DraftLoader(new DraftLoaderCallback() {

                @Override
                public void onFailed() {
                    draftLoader = null;
                    try {
                        runOnUiThread(new ShowErrorRunnable());
                    } catch (WindowManager.BadTokenException ex) {
                        Logger.printError("SendDraftActivity", "DraftLoadFailure: " + ex.getMessage());
                    }
                }

                @Override
                public void onDraftLoaded(Draft draft) {
                    draftLoader = null;
                    // For RecipientsFormActivity this is where the draft is posted to the API.
                    SendDraftActivity.this.onDraftLoaded(draft);
                }
            });
            draftLoader.loadDraft(getApplicationContext(), getDraft().getDraftId());        
          }
        }).start();
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Called from startSend when the upload already finished and from the upload-complete
     * broadcast.
     */
    public void reloadDraftIfActive() {
        if (isActive()) {
            loadDraft();
        }
    }

    public void onUploadError() {
        
        if (isActive()) {
        removeDialog(ACTIVITY_DIALOG_ID);
        showDialog(UPLOAD_DIALOG_ID);
        }
    }

    public void retryDraftSend() {
        removeDialog(UPLOAD_DIALOG_ID);
        
        // Reload the draft off the UI thread, then upload it again and submit.
        new Thread(new Runnable() {
          @Override
          public void run() {
            draftLoader = new DraftLoader(new DraftLoaderCallback() {

                @Override
                public void onFailed() {
                    draftLoader = null;
                    runOnUiThread(new ShowErrorRunnable());
                }

                @Override
                public void onDraftLoaded(Draft draft) {
                    draftLoader = null;
                    // Puts the reloaded draft into the decorator before uploading, so the new
                    // upload works on it.
                    getDraft().setDraft(draft);
                    UploaderHolder holder = (UploaderHolder)getApplication();
                    UploadManager uploader = new UploadManager(getApplicationContext());
                    // The new uploader is stored on the application, where startSend reads it to
                    // decide whether to continue at once.
                    holder.setUploader(uploader);
                    uploader.uploadDecoratedMetadata(getDraft());
                    // In RecipientsFormActivity this validates again and, if valid, calls
                    // startSend.
                    validateAndSubmit();
                }
            });
            draftLoader.loadDraft(getApplicationContext(), getDraft().getDraftId());        
          }
        }).start();

    }

    /**
     * Sets whether upload broadcasts should continue the send.
     * 
     * @param active
     * Whether this activity is in an active state or not.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public final void displaySendError(int errorCode) {
        int message, title;
        // 402 gets its own title and message; every other code, including -1, uses the generic
        // pair.
        if (errorCode == 402) {
            title = R.string.send_error_402_title;
            message = R.string.send_error_402_message;
        } else {
            title = R.string.send_error_title;
            message = R.string.send_error_message;
        }
        
        // A message dialog fragment still showing is dismissed so the two dialogs do not stack.
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create().show();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
        case UPLOAD_DIALOG_ID:
            // OK retries via retryDraftSend; Cancel just removes the dialog and leaves the send
            // stopped.
            return new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.upload_failed_title)
                    .setMessage(R.string.upload_failed_message)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            retryDraftSend();
                        }
                })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(UPLOAD_DIALOG_ID);
                        }
                }).create();
                
        case ACTIVITY_DIALOG_ID:
            return SpinnerDialog.showSpinner(this);            
        }
        
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner is removed on pause so it is not left showing when the activity returns;
        // onCreateDialog rebuilds it on the next showDialog.
        removeDialog(ACTIVITY_DIALOG_ID);
    }

    @Override
    public void onStart() {
        super.onStart();

        uploadReceiver = new UploadStatusReceiver();
        IntentFilter filter = new IntentFilter(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE));
        filter.addAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR));
        
        registerReceiver(uploadReceiver, filter);
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is ignored here.
        try {
            unregisterReceiver(uploadReceiver);
        } catch (IllegalArgumentException ex) {
            // The receiver may not be registered.
        }

        // Releases a load still in flight; completed loads have already cleared the field.
        if (draftLoader != null) {
            draftLoader.release();
        }

        super.onStop();
    }
}
