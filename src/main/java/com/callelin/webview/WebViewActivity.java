package com.callelin.webview;

import app.webview2.WebViewActivityBase;

/**
 * The app's in-app web page screen: agi.app.webview.WebViewActivity's page, injected through its
 * Hilt base.
 */
public class WebViewActivity extends WebViewActivityBase {
}
