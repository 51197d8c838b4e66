/*
 * Sends links that start with the app's base URL string out of the WebView through a view intent
 * and reports them as handled. Any other URL gets the superclass's decision.
 */
package app.webview2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.callelin.R;

import app.analytics.AnalyticsTracker;
import app.webview.LinkInterceptingWebViewClient;
import app.webview.WebPageListener;

import kotlin.text.StringsKt;

public final class ExternalLinkWebViewClient extends LinkInterceptingWebViewClient {

    public ExternalLinkWebViewClient(WebPageListener delegate, AnalyticsTracker reporter) {
        super(delegate, reporter);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The superclass runs for every URL, including one that is later sent to an activity.
        boolean shouldOverride = super.shouldOverrideUrlLoading(view, url);

        // URLs under the base URL are handed to a browsable activity instead of this WebView.
        String baseUrl = null;
        if (view != null && view.getContext() != null) baseUrl = view.getContext().getString(R.string.baseUrl);
        // The false argument makes the prefix match case-sensitive.
        if (baseUrl != null && url != null && StringsKt.startsWith(url, baseUrl, false)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The intent clears activities above a matching target instead of stacking another
            // copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(url));
            if (view != null) {
                Context context = view.getContext();
                if (context != null) context.startActivity(i);
            }

            // true is returned even when no context was available to start the activity, so the
            // WebView never loads such a URL itself.
            return true;
        }

        return shouldOverride;
    }
}
