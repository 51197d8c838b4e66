/*
 * Extends the shared password-update fragment so that a privacy-policy view forwards its clicks to
 * the host activity, and a finished update closes that activity. The host is captured in onAttach
 * as a PrivacyPolicyListener.
 */
package com.callelin.account.update;

import agi.app.account.UpdateUserPasswordFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callelin.R;

public class JWUpdateUserPasswordFragment extends UpdateUserPasswordFragment {

    public PrivacyPolicyListener listener;

    public interface PrivacyPolicyListener {
        void onPrivacyPolicyClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement PrivacyPolicyListener, as UpdateUserPasswordActivity does; any
        // other host throws ClassCastException here.
        listener = (PrivacyPolicyListener) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View privacyPolicy = view.findViewById(R.id.privacyPolicy);

        privacyPolicy.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrivacyPolicyClick();
            }
        });
    }

    @Override
    public void onUpdateComplete() {
        requireActivity().finish();
    }
}
