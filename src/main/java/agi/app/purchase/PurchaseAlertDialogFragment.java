/*
 * Confirmation dialog for a purchase, built from title, message and icon arguments, whose OK and
 * cancel buttons call the hosting activity as delegate. When the activity does not implement the
 * delegate interface, a stub that only logs a warning is used, so clicks never fail.
 */
package agi.app.purchase;

import agi.app.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.util2.Logger;

public class PurchaseAlertDialogFragment extends DialogFragment {
  public interface AlertDelegate {
    void onPurchase();
    void onCancel();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString("PurchaseAlertDialogFragment.TITLE");
    String message = getArguments().getString("PurchaseAlertDialogFragment.MESSAGE");
    // A missing icon key reads as 0, so only an explicit -1 hides the icon.
    int icon = getArguments().getInt("PurchaseAlertDialogFragment.ICON");

    AlertDelegate d;
    if(getActivity() instanceof AlertDelegate) {
      d = (AlertDelegate)getActivity();
    } else {
      d = new AlertDelegate() {

        @Override
        public void onPurchase() {
          Logger.warn("No PurchaseAlertDialog delegate to handle purchase.");
        }

        @Override
        public void onCancel() {
          Logger.warn("No PurchaseAlertDialog Delegate to handle cancel.");
        }
      };
    }

    // Final copy so that the anonymous click listeners can capture it.
    final AlertDelegate delegate = d;

    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setPositiveButton(R.string.purchase_options_alert_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            delegate.onPurchase();
          }
        }).setNegativeButton(R.string.purchase_options_alert_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        delegate.onCancel();
      }

    }).setMessage(message);
    if(icon != -1) {
      // The icon argument only switches the icon on; the drawable shown is always this fixed
      // resource.
      dialog.setIcon(R.drawable.builder_purchaseflow_unlock_icon);
    }
    return dialog.create();
  }
}
