/*
 * Sign-in fragment that opens the forgot-password web page with navigation disabled and empties
 * its view cache when its view is destroyed.
 */
package com.callelin.account;

import agi.analytics.Event;
import agi.app.account.SignInFragment;
import agi.app.webview.WebViewConfiguration;

import android.content.Intent;

import java.util.HashMap;

public final class LoginFragment extends SignInFragment {
    public HashMap viewCache;

    @Override
    public void navigateToPasswordReset() {
        lifecycle.trackScreen(this.getActivity(), Event.Screen.WebViewPassword);
        // The page is opened with an empty title string, and the boolean extra below goes with the
        // intent.
        Intent intent = (new WebViewConfiguration(this.getContext())).createTitledIntent(WebViewConfiguration.WebViewPage.FORGOT_YOUR_PASSWORD, "");
        intent.putExtra("agi.app.extras.webview_navigation_disabled", true);

        this.startActivity(intent);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        this.clearCachedViews();
    }

    @Override
    public void clearCachedViews() {
        HashMap cache = this.viewCache;
        // The cache may never have been created, so null is checked before clearing.
        if (cache != null) {
            cache.clear();
        }

    }
}
