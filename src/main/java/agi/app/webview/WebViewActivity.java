/*
 * Shows one URL from the launching intent in a JavaScript-enabled WebView, with a header title and
 * back-key navigation through the page history. onCreate reads the extras, optionally clears
 * cookies, registers JsHandler as "jsHandler" and loads the URL. The page client is given this
 * activity as its WebPageListener. A loading dialog is shown when a page starts and dismissed when
 * it finishes. After each page a script either reads the title from the page or asks for the
 * intent's title resource. Forgot-password URLs lock back navigation and set the keyboard mode.
 */
package agi.app.webview;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.R;
import agi.app.dialog.MessageDialogFragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.webview.LinkInterceptingWebViewClient;
import app.webview.WebPageListener;
import app.util2.Logger;

public class WebViewActivity extends AGIActivity implements WebPageListener {
    public String url;
    public TextView titleView;
    public WebView webView;
    public WebViewClient webViewClient;
    /**
     * Starts from the intent extra, and onPageStarted can force it to true; nothing sets it back
     * to false, so from then on Back always finishes the activity.
     */
    public boolean navigationDisabled;
    public String reportingScreen;

    @Override
    public void onLifecycleAttached(AnalyticsTracker analytics) {
        reportingScreen = getIntent().getStringExtra("agi.app.extras.reporting");
        if (null != reportingScreen && reportingScreen != "") {
            try {
                // The extra must be the exact name of an Event.Screen constant; an unknown name
                // throws IllegalArgumentException, which is printed, and no screen is tracked.
                Event.Screen screen = Event.Screen.valueOf(reportingScreen);
                analytics.trackScreen(this, screen);
            } catch (java.lang.IllegalArgumentException exp) {
                exp.printStackTrace();
            }
        }
    }

    public void hideTitle() {
        if (null != titleView) {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitleFromIntent(Intent intent) {
        showTitle(intent.getStringExtra("agi.app.extras.extras.web_view_title"));
    }

    public void showTitle(String title) {
        if (null != titleView) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void onPageStarted(String url) {
        MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
        // A substring match: ".../forgot/password" hides the keyboard, while a longer URL such as
        // ".../forgot/password/reset" keeps it always visible.
        if (url.contains("forgot/password")) {
            navigationDisabled = true;
            if (!url.endsWith("forgot/password")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        // The script calls back through the object registered as "jsHandler" in onCreate: it
        // passes the rel attribute of #app-header-title when that element exists, otherwise it
        // asks for the title from the intent's resource name.
        webView.loadUrl("javascript:(function(){" +
                "var node=document.getElementById(\"app-header-title\");" +
                "if(node!=null){" +
                "window.jsHandler.setPageTitle(node.getAttribute(\"rel\"));" +
                "}else{" +
                "window.jsHandler.setPageTitleFromResource();}" +
                "})()");
        // Pairs with showIfAbsent in onPageStarted; onDestroy dismisses it too, in case the
        // activity closes mid-load.
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Window features must be requested before setContentView, so this stays at the top of
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstance);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        setContentView(R.layout.web_view);
        // The title view is looked up by tag and may be null; showTitle and hideTitle check for
        // that.
        titleView = (TextView) findViewById(R.id.webview_root).findViewWithTag("header_title");
        hideTitle();
        webViewClient = new LinkInterceptingWebViewClient(this, getAnalyticsTracker());
        webView = (WebView) findViewById(R.id.web);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        // Mixed-content mode exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("agi.app.extras.remove_cookies") &&
                extras.getBoolean("agi.app.extras.remove_cookies")) {

            @SuppressWarnings("deprecation") final CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
            @SuppressWarnings("deprecation") final CookieManager cookieManager = CookieManager.getInstance();
            //noinspection deprecation
            cookieManager.removeAllCookie();

            extras.remove("agi.app.extras.remove_cookies");
        }
        // The name must match "window.jsHandler" in the script injected by onPageFinished.
        webView.addJavascriptInterface(new JsHandler(), "jsHandler");
        url = getIntent().getStringExtra("agi.app.extras.url");
        navigationDisabled = getIntent().getBooleanExtra("agi.app.extras.webview_navigation_disabled", false);
        // The query may carry the OAuth token, so only the part before it is logged.
        Logger.debug(String.format("Url: %s", url == null ? null : url.split("\\?")[0]));
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history unless navigation is disabled or there is no
        // history left, in which case the activity finishes; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack() && !navigationDisabled) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Its methods are called from JavaScript on a browser thread, so each posts its work to the UI
     * thread before touching the title view.
     */
    public class JsHandler {
        @JavascriptInterface
        public void setPageTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (title == null) {
                        return;
                    }
                    // "Order|History" splits on "|" into two parts and shows "ORDER HISTORY"; "My
                    // Account" gives one part on "|" but two on a space; "A|B|C" or a single word
                    // leaves the title unchanged.
                    String[] splitTitle = title.split("\\|");
                    if (splitTitle.length != 2) {
                        splitTitle = title.split(" ");
                        if (splitTitle.length != 2) {
                            return;
                        }
                    }
                    String page = TextUtils.join(" ", splitTitle);
                    showTitle(page.toUpperCase());
                }
            });
        }

        @JavascriptInterface
        public void setPageTitleFromResource() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The extra holds the name of a string resource, which is resolved to its
                    // text; if the lookup throws, the name itself is shown.
                    String pageTitle = getIntent().getStringExtra("agi.app.extras.extras.web_view_title");
                    // Only an empty string skips the title update; a null extra still goes through
                    // the lookup.
                    if (!"".equals(pageTitle)) {

                        try {
                            int resourceId = getResources().getIdentifier(pageTitle, "string", getPackageName());
                            if (resourceId > -1) {
                                pageTitle = getString(resourceId);
                            }
                        } catch (NullPointerException nPE) {
                            Logger.debug(String.format("WebView title not found:", nPE.getMessage()));
                        } catch (Resources.NotFoundException nFE) {
                            Logger.debug(String.format("WebView title  found:", nFE.getMessage()));
                        }
                        showTitle(pageTitle);
                    }
                }
            });
        }

    }
}
