/*
 * Builds request URLs against the configured API root and decides whether to attach the user's
 * OAuth token or the app's client id. Requests to another server are returned without either, and
 * requests that already carry a token keep it unchanged.
 */
package app.api;

import android.text.TextUtils;

import app.client.ClientConfig;
import app.client.storage.AuthPreferences;
import app.util2.UrlBuilder;

import java.util.Map;

/**
 * Creates correctly-signed requests to API endpoints.
 */
public class SignedRequestBuilder {

    private final ClientConfig appConfig;
    private final AuthPreferences session;

    public SignedRequestBuilder(ClientConfig appConfig, AuthPreferences session) {
        this.appConfig = appConfig;
        this.session = session;
    }

    public UrlBuilder buildRequest(String apiRootUrl, Map<String, String> params) {
        final String ROOT = appConfig.getApiUrl();
        final String CID = appConfig.getClientId();

        UrlBuilder builder = new UrlBuilder(
            ROOT,
            apiRootUrl,
            params
        );

        final boolean isSameServer = isSameServer(builder, ROOT);
        final boolean isFileProxy = builder.getPath().indexOf("/proxy/examplemedia/") != -1;
        final boolean hasToken = builder.getParam("oauth_token") != null;
        final boolean hasCid = builder.getParam("client_id") != null;
        final boolean hasCidMismatch = hasCid &&
            !CID.equals(builder.getParam("client_id"));

        // Example: a same-server request whose client_id equals the configured id, with a stored
        // token, gets oauth_token set and client_id removed; with a different client_id nothing
        // changes. File-proxy paths never get a token.
        final boolean useToken = isSameServer && !isFileProxy && !hasToken && !hasCidMismatch;
        final boolean useCid = isSameServer && !hasToken && !hasCid;

        // If the oauth_token or client_id is already set (from the original request or from
        // querying the API) then leave those in place. Otherwise, fill in the user token (if we
        // have one) or the client id.
        if (useToken || useCid) {
            // An empty or missing token falls back to the client id, but only when no client_id is
            // present.
            String token = session != null ? session.getToken() : null;

            if (!TextUtils.isEmpty(token) && useToken) {
                builder.setParam("oauth_token", token);
                builder.removeParam("client_id");
            } else if (useCid) {
                builder.setParam("client_id", CID);
                builder.removeParam("oauth_token");
            }
        }

        return builder;
    }

    private boolean isSameServer(UrlBuilder builder, String rootUrl) {
        String authority1 = builder.getAuthority();
        String authority2 = (new UrlBuilder(rootUrl)).getAuthority();

        // Also matches the root authority after one fixed host-name substitution, and, outside
        // production-like environments, any authority ending in the staging API suffix.
        return authority1.equals(authority2) || authority1.equals(authority2.replace("examplecards", "examplemedia")) ||
                ( !appConfig.getEnvironment().isProductionLike() && authority1.endsWith("stage.api.examplemedia.example") );
    }
}
