/*
 * Ties a send flow to upload broadcasts. While a send is marked in progress, an upload-complete
 * broadcast starts a draft load on a new thread, and an upload-error broadcast shows an error
 * dialog whose OK button retries. Subclasses supply what happens when the uploaded draft or an
 * e-card loads, when loading fails, and how to retry. The receiver is registered in onStart and
 * unregistered in onStop, which also releases any loader that has not reported back. Error paths
 * post their work to the UI thread through small Runnable tasks that log an IllegalStateException
 * instead of letting it propagate.
 */
package agi.app.send;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.dialog.MessageDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import app.client.ApiClient.Callback;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.util2.Logger;

/**
 * Listens for upload results and loads the draft once the upload has completed.
 */
public abstract class SendDraftActivity extends BaseSendActivity {
    /**
     * Ids passed to showDialog and matched in onCreateDialog to tell the two error dialogs apart.
     */
    private static final int DIALOG_INVALID_DRAFT = 10006;
    private static final int DIALOG_SEND_ERROR = 10007;

    public Dialog dialog;
    /**
     * Gate for broadcast handling: upload results that arrive while this is false are ignored.
     */
    public boolean sendInProgress = false;
    public BroadcastReceiver uploadReceiver;
    public DraftLoader draftLoader;

    /**
     * Dispatches on the action string and drops any other action; the filter set up in onStart
     * admits only these two.
     */
    public class UploadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE).equals(action)) {
                onUploadComplete();
            } else if (AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR).equals(action)) {
                onUploadError();
            }
        }
    }

    public void startDraftLoad() {
        // The loader is created and started on a new thread, so the draft load does not run on the
        // thread that called startDraftLoad.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                draftLoader = new DraftLoader(new DraftLoaderCallback() {
                    @Override
                    public void onDraftLoaded(final Draft draft) {
                        // Clearing the field before handing on the draft means onStop no longer
                        // releases a loader that has already reported back.
                        draftLoader = null;
                        SendDraftActivity.this.onUploadedDraftLoaded(draft);
                    }

                    @Override
                    public void onFailed() {
                        draftLoader = null;
                        try {
                            // The error dialog is posted to the UI thread because showDialog works
                            // with views.
                            runOnUiThread(new ShowErrorDialogTask());
                        } catch (WindowManager.BadTokenException e) {
                            Logger.printError("SendDraftActivity", "DraftLoadFailure: " + e.getMessage());
                        }
                    }
                });
                draftLoader.loadDraft(getApplicationContext(), getDraftId());
            }
        });
        thread.start();
    }

    public boolean isSendInProgress() {
        return sendInProgress;
    }

    public abstract void onUploadedDraftLoaded(Draft draft);

    public abstract void onRetrySend();

    public void onUploadComplete() {
        // Upload completion matters only while a send is in progress; otherwise no draft load
        // starts.
        if (isSendInProgress()) {
            startDraftLoad();
        }
    }

    public void onUploadError() {
        if (isSendInProgress()) {
            // A message dialog left on screen is dismissed before the error dialog is shown.
            MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
            showDialog(DIALOG_INVALID_DRAFT);
        }
    }

    public abstract void onECardLoaded(ECard ecard);

    public abstract void onDraftLoadFailed();

    public void setSendInProgress(boolean value) {
        sendInProgress = value;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_INVALID_DRAFT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_dialog_title_error)
                        .setMessage(R.string.alert_dialog_msg_error)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK retries through the subclass. Cancel removes the
                                        // dialog so that showDialog builds it fresh the next time.
                                        onRetrySend();
                                    }
                                })
                        .setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeDialog(DIALOG_INVALID_DRAFT);
                                    }
                                }).create();
                break;
            case DIALOG_SEND_ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.send_error_dialog_title)
                        .setMessage(R.string.send_error_dialog_message)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Clearing the shared field matters because onCreateDialog
                                        // returns whatever the field holds.
                                        SendDraftActivity.this.dialog = null;
                                    }
                                })
                        .create();
                break;
        }

        // An id matching neither case leaves the field as it was. A dialog built earlier is
        // returned again, and Error is thrown only when none has been built.
        if (dialog == null) {
            throw new Error("Current dialog is null");
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        uploadReceiver = new UploadResultReceiver();
        IntentFilter filter = new IntentFilter(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE));
        filter.addAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR));
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver.
        registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        try {
            unregisterReceiver(uploadReceiver);
        } catch (IllegalArgumentException e) {
            // Ignored when the receiver is not registered.
        }

        // A loader still set here has not reported back yet, and it is released when the screen
        // stops.
        if (draftLoader != null) {
            draftLoader.release();
        }

        super.onStop();
    }

    public class ECardCallback implements Callback<ECard> {
        @Override
        public void onSuccess(final ECard card) {
            // The card is handed to the subclass on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onECardLoaded(card);
                }
            });
        }

        @Override
        public void onError(int i, String s, String devMsg) {
            Runnable runnable = null;
            // For example, a developer message such as "draft blocked" contains "block" and leads
            // to onDraftLoadFailed. A null or other message shows the generic send error dialog.
            if(devMsg != null && devMsg.contains("block")) {
                runnable = new DraftLoadFailedTask();
            }else {
                runnable = new ShowErrorDialogTask();
            }
            runOnUiThread(runnable);
        }
    }

    public class ShowErrorDialogTask implements Runnable {
        @Override
        public void run() {
            try {
                MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
                showDialog(DIALOG_SEND_ERROR);
            }catch(IllegalStateException exception) {
                Logger.printError("SendDraftActivity", "Activity has been closed: " + exception.getMessage());
            }
        }
    }

    public class DraftLoadFailedTask implements Runnable {
        @Override
        public void run() {
            try {
                MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
                SendDraftActivity.this.onDraftLoadFailed();
            }catch(IllegalStateException exception) {
                Logger.printError("SendDraftActivity", "Activity has been closed: " + exception.getMessage());
            }
        }
    }
}
