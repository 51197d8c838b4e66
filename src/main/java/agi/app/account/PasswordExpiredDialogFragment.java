/*
 * Shows a non-cancelable alert about an expired password. Its one button reports RESULT_OK with
 * the target request code to the target fragment.
 */
package agi.app.account;

import agi.app.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class PasswordExpiredDialogFragment extends Hilt_PasswordExpiredDialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Captured once for the click lambda, which passes it back with null result data.
    final int requestCode = getTargetRequestCode();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.password_expired_dialog_title)
            .setMessage(R.string.password_expired_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.password_expired_dialog_positive,
                    (dialog, which) ->
                      getTargetFragment().onActivityResult(requestCode, Activity.RESULT_OK, null)
            );
    return builder.create();
  }
}
