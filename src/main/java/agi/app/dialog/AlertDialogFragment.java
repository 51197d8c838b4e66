/*
 * Shows an alert dialog whose title, message, button labels and numeric id come from fragment
 * arguments built with the nested Builder. Button clicks go to an AlertDialogDelegate, passing the
 * id so one delegate can tell dialogs apart; the host activity becomes the delegate on attach if
 * it implements the interface, otherwise a logging default stays. showFragment keeps at most one
 * instance under a fixed tag.
 */
package agi.app.dialog;

import agi.app.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util2.Logger;

public class AlertDialogFragment extends AbsDialogFragment {
    private static final String FRAGMENT_TAG = "AlertDialogFragment";
    /**
     * Default used until onAttach finds an activity implementing the interface; it only logs a
     * warning on each click.
     */
    public AlertDialogDelegate delegate = new AlertDialogDelegate() {
        @Override
        public void onPositive(int id) {
            Logger.warn("AlertDialogFragment interface not implemented.");
        }

        @Override
        public void onNeutral(int id) {
            Logger.warn("AlertDialogFragment interface not implemented.");
        }

        @Override
        public void onNegative(int id) {
            Logger.warn("AlertDialogFragment interface not implemented.");
        }
    };

    public static AlertDialogFragment newInstance(Builder builder) {
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setArguments(builder.getBundle());
        return alert;
    }

    /**
     * Uses id -1 and no title or message; with no button labels set, the dialog gets a single
     * neutral OK button.
     */
    public static AlertDialogFragment newEmptyInstance() {
        return newInstance(new Builder(-1));
    }

    public static void show(FragmentManager fragmentManager, Builder builder) {
        AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(builder);
        showFragment(fragmentManager, alertFragment);
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any earlier alert under the shared tag is removed in the same transaction as the add. If
        // the new fragment is already added or visible, nothing is committed, so the old one is
        // not removed either.
        Fragment oldFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        //Check if this fragment is already visible or added
        if (!fragment.isVisible() && !fragment.isAdded()) {
            transaction.add(fragment, FRAGMENT_TAG);
            transaction.commit();
        }
    }

    public static class Builder {

        public final Bundle args;

        public Builder(int id) {
            args = new Bundle();
            args.putInt("extra_id", id);

        }

        public Bundle getBundle() {
            return args;
        }

        public Builder setTitle2(String title) {
            args.putString("extra_title", title);
            return this;
        }

        public Builder setMessage3(String message) {
            args.putString("extra_message", message);
            return this;
        }
    }

    public AlertDialog.Builder createBuilder() {
        // Title and message default to null when absent; only an explicit empty string is swapped
        // for the default resource text.
        String title = getArguments().getString("extra_title");
        String message = getArguments().getString("extra_message");
        String positiveText = getArguments().getString("extra_positive_label", "");
        String negativeText = getArguments().getString("extra_negative_label", "");
        String neutralText = getArguments().getString("extra_neutral_label", "");
        final int id = getArguments().getInt("extra_id");

        title = "".equals(title) ? getString(R.string.agi_app_alert_dialog_title) : title;
        message = "".equals(message) ? getString(R.string.agi_app_alert_dialog_msg_error) : message;
        // When all three labels are empty, a neutral OK button is supplied so the dialog can
        // always be closed; the Builder sets no labels, so this is what its dialogs get.
        if ("".equals(neutralText) && "".equals(positiveText) && "".equals(negativeText)) {
            neutralText = getString(R.string.agi_app_alert_dialog_ok);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message);

        if (!"".equals(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragment.this.delegate.onNeutral(id);
                }
            });
        }

        if (!"".equals(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragment.this.delegate.onPositive(id);
                }
            });
        }

        if (!"".equals(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragment.this.delegate.onNegative(id);
                }
            });
        }
        return builder;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The delegate field may also be set directly; this replaces it whenever the attaching
            // activity implements AlertDialogDelegate.
            delegate = (AlertDialogDelegate) activity;
        } catch (ClassCastException e) {
            Logger.debug(String.format("No AlertDialogDelegate set: %s", e.getMessage()));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }

    public interface AlertDialogDelegate {
        void onPositive(int id);

        void onNeutral(int id);

        void onNegative(int id);
    }
}
