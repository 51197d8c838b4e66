/*
 * Waits for the auth model to report a completed sign-in, then clears the shared session manager
 * and finishes with RESULT_OK. Other account events are ignored, and the observer is tied to this
 * activity's lifecycle.
 */
package com.callelin.account;

import agi.app.account.Action;
import agi.app.account.AuthModel;

import android.os.Bundle;

import app.account2.SignInActivityBase;

import com.callelin.CalleLinApplication;
import com.callelin.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.account.AccountEvent;

public class SignInActivity extends SignInActivityBase {
    @Override
    public String getActivityName() { return "SignInActivity"; }

    public AuthModel authModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        authModel = new ViewModelProvider(this).get(AuthModel.class);

        Observer<AccountEvent> observer = new Observer<AccountEvent>() {
            @Override
            public void onChanged(AccountEvent event) {
                if (event.getAction() == Action.DID_SIGN_IN) {
                    // The observer removes itself first, so a repeated sign-in event cannot finish
                    // the activity twice.
                    authModel.getLiveData().removeObserver(this);
                    ((CalleLinApplication) getApplication()).setSessionManager(null);
                    SignInActivity.this.setResult(RESULT_OK);
                    SignInActivity.this.finish();
                }
            }
        };

        authModel.getLiveData().observe(this, observer);
    }
}
