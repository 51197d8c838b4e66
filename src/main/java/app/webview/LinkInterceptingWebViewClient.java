/*
 * Handles link clicks inside a WebView: mail links open an email chooser, the app's close link
 * finishes the hosting activity, Play Store links open outside the WebView, and everything else
 * loads in it. Along the way it sends navigation analytics for support, privacy, terms and
 * help-center links. Page start and finish are passed on to a WebPageListener after the base class
 * handles them.
 */
package app.webview;

import agi.analytics.Event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.analytics.AnalyticsTracker;

/**
 * A webview client that launches a mail intent on mailto: scheme
 */
public class LinkInterceptingWebViewClient extends WebViewClient {

    public final WebPageListener listener;
    public final AnalyticsTracker analytics;

    public LinkInterceptingWebViewClient(WebPageListener listener, AnalyticsTracker analytics) {
        this.listener = listener;
        this.analytics = analytics;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onPageStarted(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        // A substring match over the whole URL, so any URL that mentions either site host counts
        // as internal, mailto links included.
        boolean internalIntent = url.contains("firstsite.example") || url.contains("secondsite.example");

        // Mail links are checked first, so a mailto URL is never treated as a close or Play Store
        // link. Returning true stops the WebView from loading it.
        if (url.startsWith("mailto:")) {

            if (internalIntent) {
                trackEvent(Event.Value.APP_SUPPORT);
            } else if (url.contains("support@gyft.com")) {
                trackEvent(Event.Value.GYFT_SUPPORT);
            }

            launchEmailIntent(new MailIntentFactory(), context, url);
            return true;
        }
        else if (url.contains("agiapp://close")) {
            // The view's context must be an Activity, or this cast throws.
            Activity activity = (Activity) view.getContext();
            activity.finish();
            return true;
        }
        else if (url.toLowerCase().contains("play.google.com")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            context.startActivity(intent);
            return true;
        }

        if (internalIntent) {
            if (url.contains("/privacy")) {
                trackEvent(Event.Value.PRIVACY_POLICY);
            } else if (url.contains("/terms")) {
                trackEvent(Event.Value.TERMS_OF_SERVICE);
            }
        } else {
            if (url.contains("support.google.com")) {
                trackEvent(Event.Value.GOOGLE_PLAY_HELP_CENTER);
            }
        }

        // Returning false lets the WebView load the page itself, after any tracking above.
        return false;
    }

    /**
     * Launches an email client for a mailto: url
     */
    public void launchEmailIntent(MailIntentFactory factory, Context context, String url) {
        Intent intent = factory.createMailIntent(url);

        context.startActivity(intent);
    }

    /**
     * Tracks a navigational click event with the analytics tracker
     */
    public void trackEvent(Event.Value value) {
        Event event = new Event();
        event.setCategory(Event.Category.Navigational);
        event.setAction(Event.Action.Open);
        event.putAttribute(Event.Attribute.CLICK, value);

        analytics.trackEvent(event);
    }
}
