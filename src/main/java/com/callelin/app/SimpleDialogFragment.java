/*
 * Dialog fragment that shows a SimpleMessageDialog with a title, header, body and button label.
 * newInstance stores the four strings in the arguments bundle, and onCreateDialog reads them back.
 */
package com.callelin.app;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.dialog.SimpleMessageDialog;

public class SimpleDialogFragment extends DialogFragment {

    public static SimpleDialogFragment newInstance(String title, String header, String body, String buttonLabel) {
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("header", header);
        arguments.putString("body", body);
        arguments.putString("buttonLabel", buttonLabel);
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be created through newInstance; without arguments this is null and the
        // reads throw NullPointerException. Because arguments survive recreation, the texts come
        // back after a rotation.
        Bundle arguments = getArguments();
        return new SimpleMessageDialog(getActivity(), arguments.getString("title"), arguments.getString("header"), arguments.getString("body"), arguments.getString("buttonLabel"));
    }
}
