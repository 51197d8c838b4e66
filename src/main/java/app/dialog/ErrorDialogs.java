/*
 * Builds a generic alert dialog with the app's error title, its default error message, the system
 * alert icon and a single OK button wired to the caller's listener.
 */
package app.dialog;

import agi.app.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Error Dialogs.
 */
public class ErrorDialogs {

    /**
     * Creates a standard error dialog.
     * 
     * @return A standard error dialog.
     */
    public static Dialog createErrorDialog(Activity ownerActivity, DialogInterface.OnClickListener listener) {
        // The dialog is only created here and is not shown, so the caller decides when to show it.
        return new AlertDialog.Builder(ownerActivity).setTitle(R.string.alert_dialog_title_error)
                .setMessage(R.string.alert_dialog_msg_default_error)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.button_ok, listener)
                .create();
    }

}
