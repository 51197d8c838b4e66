/*
 * Registers a new user. The user's form params are joined by the password and a permissions field,
 * then POSTed to the "register" endpoint. permissionsJson builds that field from string resources
 * and the user's checkbox answer.
 */
package app.api;

import agi.apiclient.R;
import agi.client.types.User;

import android.content.res.Resources;
import android.text.TextUtils;

import app.client.ApiClient.Callback;
import app.util2.NetworkUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationApi {

    public final ApiSession session;

    public RegistrationApi(ApiSession session) {
        this.session = session;
    }

    public final String permissionsJson(boolean wasChecked) {
        Resources res = session.getContext().getResources();
        String permissionNumber = res.getString(R.string.config_permission_number);

        // Without a configured permission number, an empty JSON array is sent.
        if (TextUtils.isEmpty(permissionNumber)) {
            return "[]";
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("permission_number", permissionNumber);
        // "C" when the box was checked, "U" when it was not.
        paramMap.put("result", wasChecked ? "C" : "U");
        paramMap.put("pre-checked", res.getString(R.string.config_permission_prechecked));
        paramMap.put("page_number", res.getString(R.string.config_permission_page_number));
        paramMap.put("page_question_status_number",
                res.getString(R.string.config_permission_page_question_status_number));
        paramMap.put("source", res.getString(R.string.config_permission_partner_source));

        // JSONArray wraps the single map as one JSON object, e.g.
        // [{"permission_number":"...","result":"C",...}]; HashMap key order is not fixed.
        return new JSONArray(Arrays.asList(paramMap)).toString();
    }

    public void register(User user, String password, boolean checked, final Callback<Void> callback) {
        NetworkUtils.notifyNoNetwork(session.getContext());

        Map<String, String> params = user.toFormParams();
        params.put("password", password);
        params.put("permissions", permissionsJson(checked));

        ApiCallback registrationCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is ignored; only success is reported.
                callback.onSuccess(null);
            }
        };

        String url = session.getEndpoint("register");
        session.getApiClient().postForm(url, params, registrationCallback);
    }
}
