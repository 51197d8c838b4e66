/*
 * Declares the one method that fills a web-view activity's dependencies.
 */
package app.webview2;

import com.callelin.webview.WebViewActivity;

public interface WebViewComponent {
  void injectWebViewActivity(WebViewActivity arg);
}
