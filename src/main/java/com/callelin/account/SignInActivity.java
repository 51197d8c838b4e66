package com.callelin.account;

import agi.app.account.Action;
import agi.app.account.AuthModel;

import android.os.Bundle;

import app.account2.SignInActivityBase;

import com.callelin.CalleLinApplication;
import com.callelin.R;

import i.q.b0;
import i.q.t;

import app.account.AccountEvent;

public class SignInActivity extends SignInActivityBase {
    @Override
    public String getActivityName() { return "SignInActivity"; }

    public AuthModel authModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        authModel = new b0(this).a(AuthModel.class);

        // Only DID_SIGN_IN is handled. Other account events are ignored.
        t<AccountEvent> observer = new t<AccountEvent>() {
            @Override
            public void b0(AccountEvent event) {
                if (event.getAction() == Action.DID_SIGN_IN) {
                    // The observer removes itself first, so a repeated sign-in event cannot finish
                    // the activity twice.
                    authModel.getEvents().l(this);
                    ((CalleLinApplication) getApplication()).setSessionManager(null);
                    // RESULT_OK makes the account settings screen refresh on return.
                    SignInActivity.this.setResult(RESULT_OK);
                    SignInActivity.this.finish();
                }
            }
        };

        authModel.getEvents().g(this, observer);
    }
}
