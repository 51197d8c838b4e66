/*
 * Injection hook that supplies dependencies to a WebViewFragment.
 */
package app.webview;

import agi.app.webview.WebViewFragment;

public interface WebViewInjector {
    void inject(WebViewFragment fragment);
}
