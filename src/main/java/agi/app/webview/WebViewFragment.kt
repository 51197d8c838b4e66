/*
 * Hosts a WebView that loads a URL taken from the "webConfig" bundle in the fragment arguments,
 * reports a screen view and shows a header title read from the loaded page. onCreateView captures
 * the views and the config. onViewCreated then configures the WebView before loading the URL, so
 * the client and the JavaScript bridge are attached before the first page runs. The
 * WebPageListener callbacks show a message dialog when a page starts and dismiss it when the page
 * finishes. On finish they also inject a script that calls back into setPageTitle or
 * setPageTitleFromResource through the bridge.
 */
package agi.app.webview

import agi.analytics.Event
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.util2.Logger
import app.webview.LinkInterceptingWebViewClient
import app.webview.WebPageListener
import external.crash.reporting.client.CrashReporter
import java.util.Locale

@Suppress("UNUSED_PARAMETER")
class WebViewFragment : Hilt_WebViewFragment(), WebPageListener {

    private lateinit var webView: WebView
    private lateinit var webViewClient: WebViewClient
    private var headerTitle: TextView? = null
    private var webConfig: Bundle? = null

    override fun onPageStarted(url: String?) {
        val manager = this.fragmentManager
        MessageDialogFragment.showIfAbsent(manager)
        if (url != null) {
            // Show or hide the keyboard for the Forgot Password screens.
            val tag = "forgot/password"
            // A URL that contains "forgot/password" after its start, such as "/forgot/password",
            // keeps the keyboard visible. A URL that begins with it hides the keyboard. Any other
            // URL leaves the soft input mode unchanged.
            when (url.contains(tag)) {
                true -> {
                    if (!url.startsWith(tag)) {
                        activity?.window?.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        )
                    } else {
                        activity?.window?.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        )
                    }
                }
                false -> {}
            }
        }
    }

    override fun onPageFinished(url: String?) {
        /*
         * Page finished loading
         */
        //Retrieve the hidden page title
        webView.loadUrl("javascript:(function(){" +
                "var node=document.getElementById(\"app-header-title\");" +
                "if(node!=null){" +
                        "window.jsHandler.setPageTitle(node.getAttribute(\"rel\"));" +
                "}else{" +
                        "window.jsHandler.setPageTitleFromResource();" +
                "}" +
                "})()")

        // Closes the dialog shown by onPageStarted.
        MessageDialogFragment.dismissIfShowing(this.fragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.web_view, container, false)
        this.webViewClient = LinkInterceptingWebViewClient(this, lifecycle)
        this.webView = view.findViewById<View>(R.id.web) as WebView
        this.headerTitle = view.findViewWithTag<TextView>("header_title")
        // Stays hidden until showTitle finds a title to display.
        this.headerTitle?.visibility = View.GONE
        // With no arguments or no bundle, webConfig is null, and nothing is loaded, tracked or
        // titled.
        this.webConfig = this.arguments?.getParcelable<Bundle>("webConfig")
        return view
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        configureWebView()
        loadConfiguredUrl()
        trackScreen()
    }

    @JavascriptInterface
    fun setPageTitle(html: String?) {
        // A page node without a rel attribute gives null, which leaves the title as it is.
        if (html == null) return
        // Bridge calls arrive off the UI thread, so the view update is posted to it. If there is
        // no activity, the update is dropped.
        activity?.runOnUiThread {
            // halt if the page title doesn't split into two parts
            var splitTitle = html.split("\\|".toRegex()).toTypedArray()
            // "Account|Settings" splits into two parts and becomes "ACCOUNT SETTINGS". "My Account
            // Settings" gives one part on "|" and three on spaces, so no title is shown.
            if (splitTitle.size != 2) {
                splitTitle = html.split(" ".toRegex()).toTypedArray()
                if (splitTitle.size != 2) return@runOnUiThread
            }
            val combinedTitle = TextUtils.join(" ", splitTitle)
            val title = combinedTitle.uppercase(Locale.getDefault())
            showTitle(title)
        }
    }

    @JavascriptInterface
    fun setPageTitleFromResource() {
        activity?.runOnUiThread {
            // Halt if no page title is defined in config
            var webViewTitle = getWebConfig()?.getString("agi.app.extras.extras.web_view_title") ?: ""
            if (webViewTitle.isNotEmpty()) {
                try {
                    val resources = resources
                    // If no string resource has this name, getIdentifier returns 0. getString(0)
                    // then throws NotFoundException, which is logged, and the raw config value is
                    // shown as the title.
                    val pageTitle = resources.getIdentifier(webViewTitle, "string", activity?.packageName)
                    if (pageTitle > -1) {
                        webViewTitle = getString(pageTitle)
                    }
                } catch (nf: Resources.NotFoundException) {
                    Logger.error(String.format("WebView title not found: %s", nf.message))
                }
                showTitle(webViewTitle)
            }
        }
    }

    fun getWebConfig(): Bundle? {
        return webConfig
    }

    fun loadConfiguredUrl() {
        val url = webConfig?.getString("agi.app.extras.url")
        val restricted = webConfig?.getBoolean("agi.app.extras.webview_navigation_disabled", false)
        Logger.debug(String.format("Url: %s", url))

        // Load the url in the webview
        if (url != null) {
            // A null URL leaves the WebView empty.
            this.webView.loadUrl(url)
        }
    }

    fun trackScreen() {
        // Report screen view
        val reporting = webConfig?.getString("agi.app.extras.reporting")
        if (reporting != null && reporting.isNotEmpty()) {
            try {
                // valueOf throws IllegalArgumentException when the text matches no Event.Screen
                // constant. The error is reported and no screen is tracked.
                val screen = Event.Screen.valueOf(reporting)
                this.lifecycle.trackScreen(activity, screen)
            } catch (e: IllegalArgumentException) {
                CrashReporter.getInstance().report(e)
            }
        }
    }

    fun showTitle(title: String) {
        headerTitle?.apply {
            visibility = View.VISIBLE
            text = title
        }
    }

    fun configureWebView() {

        // Set client
        this.webView.webViewClient = this.webViewClient

        // Tweak settings
        val webSettings = webView.settings
        // The title script and the jsHandler bridge both depend on JavaScript being enabled.
        webSettings.javaScriptEnabled = true
        webSettings.saveFormData = false
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load inside secure pages on API
            // 21 and above.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Attach a bridge to Javascript
        this.webView.addJavascriptInterface(this, "jsHandler")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears viewCache each time the view is torn down.
        clearViewCache()
    }

    var viewCache: HashMap<Any?, Any?>? = null
    fun clearViewCache() {
        // viewCache starts as null and is not set here, so clearing only happens once something
        // assigns it.
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
