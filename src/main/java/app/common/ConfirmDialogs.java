/*
 * Builds, but does not show, a Material alert dialog with a warning title, a message, an alert
 * icon and a single OK button that runs the given listener.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.callelin.R;

public class ConfirmDialogs{

  public static Dialog createAlertDialog(Activity activity, DialogInterface.OnClickListener clickListener){
    return new MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.dialog_warning_title)
            .setMessage(R.string.dialog_message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.ok, clickListener)
            .create();
  }
}
