/*
 * Dialog that asks the user whether to receive push notifications and applies the answer off the
 * main thread. Both buttons build a PushOptInTask around the same push client, passing true for
 * opt-in and false for opt-out.
 */
package com.callelin.app;

import agi.app.dialog.AbsDialogFragment;
import agi.push.PushClient;

import android.app.Application;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.callelin.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.push.PushClientFactory;

public class PushOptInDialog extends AbsDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast is needed because PushClientFactory takes an Application, and in a standard app
        // the application context is that Application object.
        final Application application = (Application) this.getContext().getApplicationContext();
        final PushClient pushClient = PushClientFactory.getPushClient(application);

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.alert_dialog_push_title))
                .setMessage(getString(R.string.alert_dialog_push_message))
                .setPositiveButton(getString(R.string.alert_dialog_push_opt_in), (dialog, which) ->
                        new PushOptInTask(pushClient).execute(true))
                .setNegativeButton(getString(R.string.alert_dialog_push_opt_out), (dialog, which) ->
                        new PushOptInTask(pushClient).execute(false))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Because the class is static, a running task holds no reference to the dialog, only to the
     * push client.
     */
    public static final class PushOptInTask extends AsyncTask<Boolean, Void, Void> {
        public final PushClient pushClient;

        public PushOptInTask(PushClient pushClient) {
            this.pushClient = pushClient;
        }

        @Override
        public Void doInBackground(Boolean... optIn) {
            // execute passes a single Boolean, read here as optIn[0]. True starts the client and
            // false stops it, and both branches then call unregister.
            if (optIn[0]) {
                pushClient.start();
                pushClient.unregister();
            } else {
                pushClient.stop();
                pushClient.unregister();
            }
            return null;
        }
    }
}
