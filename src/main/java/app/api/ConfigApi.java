/*
 * Loads remote configuration with a GET to "/simple" and applies it in two steps: item.flags
 * become boolean or string flags, and rels replace the session's endpoint URLs. A missing object
 * along either path resolves to an empty shared JSON object, so an absent section applies nothing
 * instead of failing. The caller is told of success only after both steps have run.
 */
package app.api;

import agi.apiclient.content.Flag;

import android.content.Context;
import android.preference.PreferenceManager;

import app.catalog.ContentItem;
import app.client.ApiClient.Callback;
import app.util2.NetworkUtils;
import app.util2.UrlBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigApi {

    /**
     * Shared fallback returned by optChild; nothing may add keys to it, since every caller relies
     * on it staying empty.
     */
    public static final JSONObject EMPTY_JSON = new JSONObject();

    public final ApiSession session;

    public ConfigApi(ApiSession session) {
        this.session = session;
    }

    public void loadConfig(final Callback<Void> callback) {
        NetworkUtils.notifyNoNetwork(session.getContext());

        ApiCallback configCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onResponse(JSONObject root) {
                // e.g. {"item":{}} has no "flags", so optChild returns EMPTY_JSON and applyFlags
                // sees no keys.
                JSONObject content = optNestedPath(root, "item", "flags");
                applyFlags(content);

                JSONObject rels = optChild(root, "rels");
                applyEndpoints(rels);

                callback.onSuccess(null);
            }
        };

        session.getApiClient().get("/simple", configCallback);
    }

    public final void applyFlags(JSONObject flags) {
        Map<String, Boolean> menuOptions = new HashMap<>();

        Iterator<String> flagNames = flags.keys();

        // Values can be "true", "false" or other strings
        // Boolean and string flags go to their own stores
        // "ecards.something" boolean flags are also collected by their base name
        while (flagNames.hasNext()) {
            String key = flagNames.next();
            String stringValue = flags.optString(key);

            // optBoolean accepts these strings case-insensitively, so "TRUE" is stored as true.
            if ("true".equalsIgnoreCase(stringValue) || "false".equalsIgnoreCase(stringValue)) {
                Boolean value = flags.optBoolean(key);
                Flag.setFlag(key, value);

                // Add "ecards." flags to the global flag list
                if (key.startsWith("ecards.")) {
                    // Only the second dot segment is kept: "ecards.a.b" becomes "a".
                    String baseName = key.split("\\.")[1]; // Text after "ecards."
                    menuOptions.put(baseName, value);
                }
            } else {
                Flag.setStringFlag(key, stringValue);
            }
        }

        // Global flags are replaced only when at least one "ecards." boolean flag arrived;
        // otherwise the previous set stays.
        if (menuOptions.size() > 0) {
            ContentItem.setGlobalFlags(menuOptions);
        }

        // Checked only after every flag from this response is stored; commit writes the preference
        // synchronously.
        if ("999".equals(Flag.getMinimumClientVersion())) {
            Context context = session.getContext();

            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("agi.client.is_dead", true)
                    .commit();
        }
    }

    public final void applyEndpoints(JSONObject rels) {
        Iterator<String> keys = rels.keys();

        while (keys.hasNext()) {
            String name = keys.next();
            String url = rels.optString(name);

            if (url != null) {
                UrlBuilder builder = new UrlBuilder(url);
                builder.removeParam("oauth_token");

                // A rel whose name matches a default, such as "register", replaces that default
                // with the URL minus its oauth_token param.
                session.setEndpoint(name, builder.getUrl());
            }
        }
    }

    public final JSONObject optChild(JSONObject parent, String key) {
        JSONObject child = null;

        if (parent != null) {
            child = parent.optJSONObject(key);
        }

        if (child == null) {
            child = EMPTY_JSON;
        }

        return child;
    }

    /**
     * keys must hold at least one name, because keys[0] is read unconditionally.
     */
    public final JSONObject optNestedPath(JSONObject root, String... keys) {
        JSONObject child = optChild(root, keys[0]);

        for (int i = 1; i < keys.length; i++) {
            child = optChild(child, keys[i]);
        }

        return child;
    }
}
