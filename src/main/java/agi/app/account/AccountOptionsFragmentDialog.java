/*
 * Shows a frameless, centered dialog with sign-in, create-account and cancel buttons, and an
 * optional close icon. onAttach resolves an AccountListener, taking the target fragment first and
 * otherwise the host activity. Each button then forwards to that listener and dismisses the
 * dialog. Sign-in calls onSignedIn, and create calls onSignedOut. Clicks rely on onAttach having
 * run, since the listener is null until then.
 */
package agi.app.account;

import agi.app.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.account.AccountListener;

public class AccountOptionsFragmentDialog extends DialogFragment {

    /**
     * Stays null until onAttach; a click before that would hit a null delegate.
     */
    public AccountListener delegate = null;

    public AccountOptionsFragmentDialog() {
    }

    public static AccountOptionsFragmentDialog newInstance() {
        return newInstanceWithArguments(new Bundle());
    }

    public static AccountOptionsFragmentDialog newInstanceWithArguments(Bundle args) {
        AccountOptionsFragmentDialog fragment = new AccountOptionsFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overridden without calling super, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A non-null target fragment that is not an AccountListener also throws here, and the
            // rethrown message names the activity either way.
            this.delegate = (AccountListener) getTargetFragment();
            if (this.delegate == null) {
                this.delegate = (AccountListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AccountOptionsDelegate");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom style replaces the default frame and title, which STYLE_NO_FRAME removes.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AccountOptionsDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_options, container);

        bindButtons(view);

        // Outside taps are ignored, so the dialog closes only through one of its buttons.
        getDialog().setCanceledOnTouchOutside(false);

        // The window is resized to wrap its content and centered; this needs the dialog's window,
        // which exists by the time onCreateView runs for a shown dialog.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);

        return view;
    }

    public void bindButtons(View view) {
        Button signInButton = (Button) view.findViewById(R.id.account_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                delegate.onSignedIn();
                dismissDialog();
            }
        });

        Button createButton = (Button) view.findViewById(R.id.account_create);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The create-account button reports onSignedOut; AccountSettingsActivity answers
                // this by starting registration.
                delegate.onSignedOut();
                dismissDialog();
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.account_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        //  Add dismiss dialog button if available
        View v = view.findViewWithTag("close_btn");
        // Layouts without a view tagged "close_btn" simply skip this; when present, the view must
        // be an ImageView or the cast fails.
        if (v != null) {
            ImageView dismissDialogButton = (ImageView) v;
            dismissDialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });
        }
    }
}
