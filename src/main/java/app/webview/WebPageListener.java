/*
 * Receives the URL each time a page starts and finishes loading.
 */
package app.webview;

/**
 * A listener interface for web page events
 */
public interface WebPageListener {

    void onPageStarted(String url);

    void onPageFinished(String url);
}
