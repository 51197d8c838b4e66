/*
 * Hosts the password-update layout and acts as the PrivacyPolicyListener that
 * JWUpdateUserPasswordFragment casts its host to. When asked, it opens the privacy policy web page
 * and records that screen for analytics.
 */
package com.callelin.account.update;

import agi.analytics.Event;
import agi.app.webview.WebViewConfiguration;

import android.os.Bundle;

import app.account.update.PasswordUpdateBaseActivity;
import com.callelin.R;

public class UpdateUserPasswordActivity extends PasswordUpdateBaseActivity implements
        JWUpdateUserPasswordFragment.PrivacyPolicyListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_update_password);
    }

    @Override
    public void onPrivacyPolicyClick() {
        // The page is started first, and then the web view screen is tracked against this
        // activity.
        startActivity(this.webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.PRIVACY_POLICY));
        this.lifecycle.trackScreen(this, Event.Screen.WebViewPrivacy);
    }
}
