/*
 * Signs a user in by POSTing username and password as form params to the "oauth" endpoint, then
 * stores the returned access token in the session's auth preferences. logout clears that token and
 * the stored user. Server errors reach the caller through ApiCallback's error path. A success
 * response without a token is turned into an error here.
 */
package app.api;

import android.text.TextUtils;

import app.client.storage.UserStore;
import app.client.ApiClient.Callback;
import app.util2.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthApi {

    public final ApiSession session;
    public final UserStore tokens;

    public AuthApi(ApiSession session) {
        this.session = session;
        this.tokens = new UserStore(session.getContext());
    }

    public void authenticate(String username, String password, String authClient,
            final Callback<String> callback) {

        // The request is still built and sent after this call, whatever it does.
        NetworkUtils.notifyNoNetwork(session.getContext());

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        // A null or empty authClient leaves auth_client out of the form.
        if (authClient != null && !"".equalsIgnoreCase(authClient)) {
            params.put("auth_client", authClient);
        }

        params.put("response_type", "token");

        ApiCallback authCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onResponse(JSONObject response) {
                // optString yields "" when the key is missing, which the isEmpty check then treats
                // as a failure.
                String token = response.optString("access_token");

                if (TextUtils.isEmpty(token)) {
                    // Clear any saved token
                    session.getCache().clearToken();

                    // A successful response without a token counts as an authentication failure
                    callback.onError(401, "Authentication failure", "");
                } else {
                    session.getCache().setToken(token);
                    callback.onSuccess(token);
                }
            }
        };

        String url = session.getEndpoint("oauth");
        session.getApiClient().postForm(url, params, authCallback);
    }

    public void logout() {
        session.getCache().clearToken();
        tokens.clearUser();
    }
}
