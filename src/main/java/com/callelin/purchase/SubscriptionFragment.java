/*
 * Runs the subscription screen. onViewCreated connects four buttons: close pops the navigation
 * back stack, privacy policy and terms of service open pages through WebViewConfiguration intents,
 * and purchase calls the base class's startPurchase. bind passes a content id to the base class
 * through setContentId. The static newInstance only builds an argument Bundle with the id under
 * "content_id", the key SubscriptionModalArgs.fromBundle reads. onDestroyView clears viewCache2
 * after the base view teardown.
 */
package com.callelin.purchase;

import agi.app.webview.WebViewConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callelin.R;

import java.util.HashMap;
import androidx.navigation.fragment.NavHostFragment;

public final class SubscriptionFragment extends Hilt_SubscriptionFragment {

    /**
     * Stays null unless something assigns it; clearViewCache tolerates null.
     */
    public HashMap viewCache2;

    /**
     * The intent is built before the null check, so the check only guards startActivity. When the
     * fragment is detached, nothing is started.
     */
    public final void openPrivacyPolicy() {
        Context context = getContext();
        WebViewConfiguration webViewConfiguration = new WebViewConfiguration(context);
        WebViewConfiguration.WebViewPage webViewPage = WebViewConfiguration.WebViewPage.PRIVACY_POLICY;
        Intent intent = webViewConfiguration.createIntent(webViewPage);
        Context context2 = getContext();
        if (context2 != null) {
            context2.startActivity(intent);
        }
    }

    /**
     * Same steps as openPrivacyPolicy, but with the TERMS_OF_SERVICE page.
     */
    public final void openTermsOfService() {
        Context context = getContext();
        WebViewConfiguration webViewConfiguration = new WebViewConfiguration(context);
        Intent intent = webViewConfiguration.createIntent(WebViewConfiguration.WebViewPage.TERMS_OF_SERVICE);
        Context context2 = getContext();
        if (context2 != null) {
            context2.startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Closing counts as finishing the subscription flow, so it uses the same back-stack pop as
        // a completed purchase.
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SubscriptionFragment.this.onSubscriptionDone();
            }
        });
        view.findViewById(R.id.text_view_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SubscriptionFragment.this.openPrivacyPolicy();
            }
        });
        view.findViewById(R.id.text_view_terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SubscriptionFragment.this.openTermsOfService();
            }
        });
        view.findViewById(R.id.button_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // startPurchase comes from the base class, which holds the content id stored by
                // bind.
                SubscriptionFragment.this.startPurchase();
            }
        });
    }

    /**
     * The content the purchase is for, as SubscriptionModal's navigation arguments give it.
     */
    public final void bind(String contentId) {
        setContentId(contentId);
    }

    @Override
    public void onSubscriptionDone() {
        // findNavController needs this fragment to sit inside a NavHostFragment and throws
        // IllegalStateException otherwise. Popping returns to the previous destination.
        NavHostFragment.findNavController(this).popBackStack();
    }

    public static final class ArgsBuilder {

        /**
         * For example, createArgs("abc") returns a Bundle holding "abc" under "content_id". A null
         * id is stored as a null string under the same key.
         */
        public final Bundle createArgs(String contentId) {
            Bundle bundle = new Bundle();
            bundle.putString("content_id", contentId);
            return bundle;
        }
    }

    /**
     * Creates a bundle with the arguments needed to start the Subscription screen.
     *
     * @param contentId id of the content, stored under "content_id"
     * @return Bundle with arguments needed to start the subscription screen
     */
    public static final Bundle newInstance(String contentId) {
        // Returns the argument Bundle, not a fragment; the caller hands it to navigation.
        return argsBuilder.createArgs(contentId);
    }

    /**
     * The builder keeps no state, so one static instance serves every call.
     */
    public static final ArgsBuilder argsBuilder = new ArgsBuilder();

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Public method to clear the view cache.
     */
    public void clearViewCache() {
        // Read into a local once, so the null check and clear act on the same map.
        HashMap map = this.viewCache2;
        if (map != null) {
            map.clear();
        }
    }
}
