/*
 * Turns the bundled "urls" JSON, read once per instance, into web view URLs and launch intents.
 * createIntent and createTitledIntent choose a title, and buildIntent resolves a PageConfig
 * through loadPageConfig, builds the URL and packs the URL, reporting screen and title into the
 * extras that WebViewActivity reads. buildUrl returns an absolute domain unchanged. Otherwise it
 * maps the domain to a server config key, loads that endpoint from shared preferences, and lets
 * the PageConfig set the path and query parameters.
 */
package agi.app.webview;

import agi.app.AgiAppIntent;
import agi.app.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.client.ApiClient;
import core.urlconfig.UrlMapParser;
import app.util2.ResourceReader;
import app.util2.ServerConfig;
import app.util2.UrlBuilder;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens web views for specific functions or in-app URLS. Each function's URL is defined by an
 * instance of {@link WebViewConfiguration.WebViewPage}, and fine-tuned by a {@link PageConfig}.
 * <p>
 * The configuration is read from the raw resource {@code urls}:
 * <pre>
 * "configs": {
 * // optional server configuration key for a domain key
 * "&lt;domain key&gt;": "&lt;config key&gt;"
 * },
 * "domains": {
 * // optional domain configuration
 * "&lt;domain key&gt;": { ... }
 * },
 * "pages": {
 * "&lt;page key&gt;": {
 * // default page configuration
 * "default": &lt;PageConfig&gt;,
 * // optional app-specific page configuration
 * "&lt;app id&gt;": &lt;PageConfig&gt;
 * }
 * }
 * </pre>
 * A page has a domain, a default and an optional app-specific configuration; values of the
 * app-specific configuration override the default ones. A domain starting with "http" is used
 * as the URL itself.
 */
public class WebViewConfiguration {
    public final Context context;

    public final JSONObject config;

    public WebViewConfiguration(Context context) {
        this.context = context;
        this.config = ResourceReader.readJsonResource(context, R.raw.urls);
    }

    /**
     * Creates an intent to display a web view. The feedback, forgot password and privacy policy
     * pages get a title from their {@code String} resources.
     *
     * @param page web view page
     * @return intent for web view page
     */
    public Intent createIntent(WebViewPage page) {
        // Passing an empty app id makes resolvePageConfig fall back to the config_app_id string
        // resource.
        return createTitledIntent(page, "");
    }

    public Intent createTitledIntent(WebViewPage page, String appId) {
        String pageTitle = null;
        // Only these three pages get a title; for all others pageTitle stays null and buildIntent
        // adds no title extra.
        switch (page) {
            case FEEDBACK:
                pageTitle = context.getString(R.string.feedback);
                break;
            case FORGOT_YOUR_PASSWORD: {
                pageTitle = context.getString(R.string.header_forgot_password);
                break;
            }
            case PRIVACY_POLICY: {
                pageTitle = context.getString(R.string.privacy_policy_title);
                break;
            }
        }

        return buildIntent(page, pageTitle, appId);
    }

    public Intent buildIntent(WebViewPage page, String pageTitle, String appId) {
        PageConfig pageConfig = loadPageConfig(page, appId);
        String url = buildUrl(pageConfig);

        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_WEB_PAGE));
        // These extra keys must match the ones WebViewActivity reads in onCreate,
        // onLifecycleAttached and JsHandler.
        intent.putExtra("agi.app.extras.url", url);
        intent.putExtra("agi.app.extras.reporting", pageConfig.reporting);

        if (null != pageTitle) {
            intent.putExtra("agi.app.extras.extras.web_view_title", pageTitle);
        }

        if (WebViewPage.PRIVACY_POLICY.equals(page)) {
            // setFlags replaces all existing flags on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public final PageConfig loadPageConfig(WebViewPage page, String appId) {
        try {
            return resolvePageConfig(page, appId);
        } catch (JSONException e) {
            e.printStackTrace();
            // With an empty object both readFrom calls receive null, so every field keeps its
            // default; domain "" then goes through buildUrl as a config key.
            return new PageConfig(new JSONObject(), null);
        }
    }

    public final PageConfig resolvePageConfig(WebViewPage page, String appId) throws JSONException {
        // The key is the lower-case constant name, for example FORGOT_YOUR_PASSWORD becomes
        // "forgot_your_password".
        String pageKey = page.getKey();

        if (TextUtils.isEmpty(appId)) {
            appId = context.getString(R.string.config_app_id);
        }

        // getJSONObject throws JSONException when "pages" or the page key is missing;
        // loadPageConfig catches it.
        JSONObject pagesConfig = config.getJSONObject("pages");

        return new PageConfig(pagesConfig.getJSONObject(pageKey), appId);
    }

    public final String buildUrl(PageConfig page) {
        if (page.domain.startsWith("http")) {
            return page.domain;
        }

        JSONObject configs = config.optJSONObject("configs");

        String configKey = page.domain;
        if (null != configs) {
            // With "configs": {"web": "web_prod"}, domain "web" uses config key "web_prod"; an
            // unmapped domain uses its own name.
            configKey = configs.optString(configKey, configKey);
        }

        ServerConfig endpointConfig = new ServerConfig(configKey);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Endpoint settings come from the default shared preferences, so values stored there feed
        // into the URL.
        endpointConfig.load(sharedPrefs);

        JSONObject domains = config.optJSONObject("domains");
        // domainSpec is null when there is no "domains" section or no entry for this domain, and
        // that null is passed to parseMap.
        JSONObject domainSpec = null != domains ? domains.optJSONObject(page.domain) : null;
        UrlBuilder urlBuilder = endpointConfig.getEndpoint(UrlMapParser.parseMap(domainSpec));
        page.applyTo(urlBuilder, context);

        return urlBuilder.getUrl();
    }

    public String getUrl(WebViewPage page) {
        return getUrlFor(page, "");
    }

    public String getUrlFor(WebViewPage page, String appId) {
        return buildUrl(loadPageConfig(page, appId));
    }

    public static enum WebViewPage {
        ABOUT,
        COOKIES,
        FEEDBACK,
        FORGOT_YOUR_PASSWORD,
        HELP,
        INFO,
        MAPS,
        ORDER_HISTORY,
        OTHER_APPS,
        POLICIES,
        PRIVACY_POLICY,
        SAVED_PAYMENTS,
        STORE_LOCATOR,
        TERMS_OF_SERVICE,
        POST_SPLASH,
        HOME_MARKETING,
        VIEW;

        /**
         * Locale.ROOT keeps the key stable whatever the device language, so it always matches the
         * lower-case keys in the JSON.
         */
        public String getKey() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static class PageConfig {
        public String domain = "";
        public boolean appendToken = false;
        public String path = "";
        public JSONObject params = null;

        public boolean appendPartner = false;
        public String reporting = "";
        public boolean appendClientId = false;
        public boolean appendJanusClientId = false;

        /**
         * Defaults are read first and the app entry second, so the app's values win: default
         * {"path":"/a","appendToken":true} with app {"path":"/b"} yields path "/b" and appendToken
         * true.
         */
        public PageConfig(JSONObject defaultConfig, String appId) {
            readFrom(defaultConfig.optJSONObject("default"));
            readFrom(defaultConfig.optJSONObject(appId));
        }

        public void applyTo(UrlBuilder urlBuilder, Context context) {
            urlBuilder.setPath(path);

            // The parameter name is "oauthToken" except for domain "web", where a string resource
            // supplies it.
            if (appendToken) {
                String token = ApiClient.getInstance(context).getAccessToken();
                String param = "oauthToken";
                if ("web".equals(domain)) {
                    param = context.getString(R.string.config_web_oauth_token_param);
                }
                urlBuilder.setParam(param, token);
            }

            if (appendPartner) {
                urlBuilder.setParam("source", context.getString(R.string.config_partner_source));
            }

            if (appendClientId) {
                urlBuilder.setParam(
                        "cardstoreAPIClientId", context.getString(R.string.config_cardstoreAPIClientId));
            }

            if (appendJanusClientId) {
                urlBuilder.setParam("janusClientId", context.getString(R.string.config_client_id));
            }

            // Every params value is added through optString, so numbers and booleans reach the URL
            // in their string form.
            if (null != params) {
                for (Iterator<String> keyIter = params.keys(); keyIter.hasNext(); ) {
                    String paramKey = keyIter.next();
                    urlBuilder.setParam(paramKey, params.optString(paramKey, ""));
                }
            }
        }

        public final void readFrom(JSONObject json) {
            if (null == json) {
                return;
            }
            domain = json.optString("domain", domain);
            appendToken = json.optBoolean("appendToken", appendToken);
            path = json.optString("path", path);
            appendPartner = json.optBoolean("appendPartner", appendPartner);
            reporting = json.optString("reporting", reporting);
            appendClientId = json.optBoolean("appendClientId", appendClientId);
            appendJanusClientId = json.optBoolean("appendJanusClientId", appendJanusClientId);

            // params is replaced, not merged: any non-null config without "params" sets it to
            // null, so an app entry that omits params drops the default ones.
            params = json.optJSONObject("params");
        }
    }
}
