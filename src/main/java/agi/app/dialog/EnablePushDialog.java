/*
 * Prompts the user to turn push notifications on or off, using strings from resources. Each button
 * starts a PushOptInTask with true or false, which calls the push client off the main thread after
 * the dialog closes. The client is obtained once per dialog creation from the application-wide
 * factory.
 */
package agi.app.dialog;

import agi.app.R;
import agi.push.PushClient;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import app.push.PushClientFactory;

/**
 * Defines a simple dialog which prompts the user to enable push.
 */
public class EnablePushDialog extends AbsDialogFragment {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No instance state is saved.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context is an Application instance, which the factory requires.
        final PushClient pushClient = PushClientFactory.getPushClient((Application) getContext().getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.alert_dialog_push_title));

        builder.setMessage(getString(R.string.alert_dialog_push_message))
            .setPositiveButton(getString(R.string.alert_dialog_push_opt_in), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new PushOptInTask(pushClient).execute(Boolean.TRUE);
                    }
                })
            .setNegativeButton(getString(R.string.alert_dialog_push_opt_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new PushOptInTask(pushClient).execute(Boolean.FALSE);
                    }
                });

        return builder.create();
    }

    /**
     * Runs the push client calls in doInBackground, so they execute on a background thread rather
     * than the UI thread; params[0] selects the branch.
     */
    public static final class PushOptInTask extends AsyncTask<Boolean, Void, Void> {

        public final PushClient pushClient;

        public PushOptInTask(PushClient pushClient) {
            this.pushClient = pushClient;
        }

        @Override
        public Void doInBackground(Boolean... params) {
            if (params[0]) {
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
