/*
 * Builds an AlertDialog from the fragment's argument Bundle and routes its button presses to two
 * hook methods. Subclasses override onPositive and onNegative and reach their caller through the
 * stored EditAlertListener. The base hooks do nothing, and the base class never calls the listener
 * itself.
 */
package agi.app.cardbuilder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The card builder's alerts: title, message and button labels come from the arguments "title",
 * "message", "positiveLabel" and "negativeLabel" (a button without a label is left out). The
 * buttons call onPositive and onNegative, which the alerts point at their listener.
 */
public class EditAlertDialogFragment extends DialogFragment {

    /**
     * Callbacks that a subclass can invoke from its hooks; the base class only stores and returns
     * the listener.
     */
    public interface EditAlertListener {
        void startSendOptions();

        void refreshButtons();

        void refreshPages();

        void onDiscard();
    }

    public EditAlertListener listener;

    public void setListener(EditAlertListener listener) {
        this.listener = listener;
    }

    public EditAlertListener getListener() {
        return listener;
    }

    public void onPositive() {
    }

    public void onNegative() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are required: a fragment shown without them fails on the next line.
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        // Each label is read twice. A missing key gives null and leaves that button out, so an
        // alert can have two buttons, one or none.
        if (args.getString("positiveLabel") != null) {
            builder.setPositiveButton(args.getString("positiveLabel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onPositive();
                }
            });
        }
        if (args.getString("negativeLabel") != null) {
            builder.setNegativeButton(args.getString("negativeLabel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNegative();
                }
            });
        }
        return builder.create();
    }
}
