/*
 * Frameless dialog offering up to two purchase options plus cancel, each described by a parcelable
 * text bundle passed in the fragment arguments. onAttach picks the delegate, and onCreateView
 * sizes the window, reads the options and binds them. Every click reports to the delegate and then
 * dismisses. An empty text falls back to the layout's own text, used as a format string with the
 * option's argument.
 */
package agi.app.purchase;

import agi.analytics.Event;
import agi.app.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;

public class PurchaseOptionsDialogFragment extends DialogFragment {

    /**
     * Holds the message pair and argument for one option; the constructor turns nulls into empty
     * strings, so the fields are never null.
     */
    public static class OptionsText implements Parcelable {

        public final String primaryMessage;
        public final String secondaryMessage;
        public final String argument;

        public OptionsText(String primaryMessage, String secondaryMessage, String argument) {
            this.primaryMessage = emptyIfNull(primaryMessage);
            this.secondaryMessage = emptyIfNull(secondaryMessage);
            this.argument = emptyIfNull(argument);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the same order the parcel constructor reads them; changing one order
            // without the other swaps the fields.
            dest.writeString(this.primaryMessage);
            dest.writeString(this.secondaryMessage);
            dest.writeString(this.argument);
        }

        public static final Parcelable.Creator<OptionsText> CREATOR = new Parcelable.Creator<OptionsText>() {

            @Override
            public OptionsText createFromParcel(Parcel source) {
                return new OptionsText(source);
            }

            @Override
            public OptionsText[] newArray(int size) {
                return new OptionsText[size];
            }
        };

        public OptionsText(Parcel parcel) {
            // Java evaluates arguments left to right, so the three reads match the write order:
            // primary, secondary, argument.
            this(parcel.readString(), parcel.readString(), parcel.readString());
        }

        public final String emptyIfNull(String str) {
            if (str == null) {
                return "";
            }

            return str;
        }
    }

    /**
     * The action string passed to each option callback is that option's argument.
     */
    public interface Delegate {
        void onOption1Selected(String action);
        void onOption2Selected(String action);

        void onCancel();
    }

    //Internal
    public AnalyticsTracker analytics;
    /**
     * An option stays null unless its key is in the arguments; a null option leaves its views
     * unbound, so they keep the layout text.
     */
    public OptionsText option1   = null;
    public OptionsText option2   = null;

    public Delegate delegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A missing target fragment casts to null without error, so the hosting activity is
            // tried next; only a non-null object that lacks Delegate throws.
            Fragment target = getTargetFragment();
            delegate = (Delegate)target;
            if(delegate == null) {
                delegate = (Delegate)activity; //Attempt to use the hosting Activity
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PurchaseOptionsDialogFragment.Delegate");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AccountOptionsDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.purchase_options, container);

        getDialog().setCanceledOnTouchOutside(false);
        // The window wraps its content and is centred; the attributes must be written back for the
        // change to apply.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.width  = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(wmlp);

        // getArguments must be non-null here, and each option is read only if its key is present.
        if(getArguments().containsKey("PurchaseOptionsDialogFragment.OPTION_1")) {
            option1 = getArguments().getParcelable("PurchaseOptionsDialogFragment.OPTION_1");
        }
        if(getArguments().containsKey("PurchaseOptionsDialogFragment.OPTION_2")) {
            option2 = getArguments().getParcelable("PurchaseOptionsDialogFragment.OPTION_2");
        }

        // Binding must come after the options are read, since bindButtons skips any option that is
        // still null.
        bindButtons(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // analytics is not assigned in this class and must be set before the view is created, or
        // this call throws.
        analytics.trackScreen(getActivity(), Event.Screen.Purchase);
    }

    public void bindButtons(View fragmentView) {
        // Option 1 fills the primary message and button; option 2 below fills the secondary pair.
        if (null != option1) {
            View primaryContainer = fragmentView.findViewById(R.id.purchase_options_primary_msg);
            TextView msg = (TextView) primaryContainer;
            View primaryBtnContainer = fragmentView.findViewById(R.id.purchase_options_primary_btn);
            TextView primaryBtn      = (TextView) primaryBtnContainer;

            bindText(option1, msg, primaryBtn);
            primaryBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the option at click time and tells the delegate before the dialog is
                    // dismissed.
                    delegate.onOption1Selected(PurchaseOptionsDialogFragment.this.option1.argument);
                    dismiss();
                }
            });
        }

        if (null != option2) {
            View secondaryContainer = fragmentView.findViewById(R.id.purchase_options_secondary_msg);
            TextView msg = (TextView) secondaryContainer;
            View secondaryBtnContainer = fragmentView.findViewById(R.id.purchase_options_secondary_btn);
            TextView secondaryBtn      = (TextView) secondaryBtnContainer;

            bindText(option2, msg, secondaryBtn);
            secondaryBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onOption2Selected(PurchaseOptionsDialogFragment.this.option2.argument);
                    dismiss();
                }
            });
        }

        //Cancel
        View cancelContainer = fragmentView.findViewById(R.id.purchase_options_text_cancel);
        // The cancel view is always bound, whether or not any option exists.
        cancelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onCancel();
                dismiss();
            }
        });
    }

    /**
     * For each text, an empty message means the view's current text is used as a format pattern
     * filled with the argument, while a non-empty message replaces the text as it is. Example:
     * layout text "Buy for %s" with argument "9.99" and an empty primary message becomes "Buy for
     * 9.99".
     */
    public final void bindText(OptionsText option, TextView primary, TextView secondary) {
        String priText = (null == option.primaryMessage || TextUtils.isEmpty(option.primaryMessage))
                ? String.format(primary.getText().toString(), option.argument)
                : option.primaryMessage;

        String secText = (null == option.secondaryMessage || TextUtils.isEmpty(option.secondaryMessage))
                ? String.format(secondary.getText().toString(), option.argument)
                : option.secondaryMessage;

        primary.setText(priText);
        secondary.setText(secText);
    }
}
