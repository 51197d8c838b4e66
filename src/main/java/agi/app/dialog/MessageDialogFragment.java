/*
 * Shows a modal progress dialog with a spinner animation and, when the arguments request it, a
 * randomly chosen message from a string array resource. The static helpers find the dialog by a
 * fixed tag: showIfAbsent avoids stacking a second copy, and dismissIfShowing closes it from any
 * thread by posting to the main looper. The back button still cancels it, and the host activity,
 * if it implements MessageDialogDelegate, is told through onCancelled.
 */
package agi.app.dialog;

import agi.app.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util2.Logger;

import java.util.Random;

public class MessageDialogFragment extends AbsDialogFragment {

    public interface MessageDialogDelegate {
        void onCancelled();
    }

    public static String EXTRA_MESSAGES = "DialogFragment.EXTRA_MESSAGES";

    public MessageDialogDelegate delegate = null;

    public static void dismissIfShowing(final FragmentManager fragmentManager) {
        // Posting to the main looper means callers on any thread can use this; the lookup and
        // dismiss run later, on the UI thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable(){
            @Override
            public void run() {
                if (fragmentManager == null) {
                    return; //ignore
                }
                DialogFragment df = (MessageDialogFragment)fragmentManager
                    .findFragmentByTag("MessageDialogFragment");
                // Only an added fragment is dismissed; an IllegalStateException from a dismiss
                // after state save is logged instead of propagated.
                if (df != null && df.isAdded()) {
                    try {
                        df.dismiss();
                    } catch (IllegalStateException e) {
                        Logger.warn(String.format("Could not dismiss dialog %s", e.getMessage()));
                    }
                }
            }
        });
    }

    public static DialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_MESSAGES, true);
        DialogFragment zDialog = new MessageDialogFragment();
        zDialog.setArguments(args);
        return zDialog;
    }

    public static void showIfAbsent(FragmentManager manager) {
        if (manager != null) {
            // The tag lookup makes repeated calls show a single dialog; once it is shown, later
            // calls do nothing until it is dismissed.
            DialogFragment zDialog = (DialogFragment) manager.findFragmentByTag("MessageDialogFragment");
            if (zDialog == null) {
                show(manager, MessageDialogFragment.newInstance());
            }
        }
    }

    public static void show(FragmentManager manager, DialogFragment zDialog) {
        // Cancelable is set so the back button can close it and trigger onCancel, even though
        // outside touches are blocked in onCreateView.
        zDialog.setCancelable(true);
        zDialog.show(manager, "MessageDialogFragment");
    }

    public String randomSpinnerMessage(Context context) {
        String[] msgArray = context.getResources().getStringArray(R.array.dialog_spinner);
        // Seeding with the current time picks a fresh entry per call; an empty array would make
        // nextInt throw IllegalArgumentException.
        Random rand = new Random(System.currentTimeMillis());
        int which = rand.nextInt(msgArray.length);
        return msgArray[which];
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.delegate = (MessageDialogDelegate) activity;
        } catch (ClassCastException e) {
            Logger.debug(String.format("No MessageDialogDelegate set: %s", e.getMessage()));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.delegate != null) {
            this.delegate.onCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MessageDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_spinner, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //don't allow users to abort
        getDialog().setCanceledOnTouchOutside(false);

        TextView messageTextView = (TextView)view.findViewById(R.id.dialog_spinner_title);
        // Arguments without EXTRA_MESSAGES read as false, so the text view is hidden and only the
        // spinner is shown.
        if (getArguments().getBoolean(EXTRA_MESSAGES)) {
            messageTextView.setText(randomSpinnerMessage(getActivity().getApplicationContext()));
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        View dialog = view.findViewById(R.id.dialog);
        // The animation view is optional and located by tag; when present, its background is
        // replaced with the spinner animation and started right away.
        View animationView = dialog.findViewWithTag("animation_view");
        if (animationView != null) {
            animationView.setBackgroundResource(R.drawable.anim_spinner);
            AnimationDrawable spinnerAnimation = (AnimationDrawable) animationView.getBackground();
            spinnerAnimation.start();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No instance state is saved.
    }

}
