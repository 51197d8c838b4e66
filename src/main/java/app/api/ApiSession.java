/*
 * Holds the shared API state: a table of named endpoint paths, the auth preference store, and the
 * ApiClient that all API classes send through. The constructor switches to the application context
 * and builds the request queue and request builder from it. It then registers the default
 * endpoints, which ConfigApi can later overwrite through setEndpoint. sessionId and abCacheId are
 * static, so every ApiSession instance shares them. They start as random ints and are drawn again
 * lazily after being set to null.
 */
package app.api;

import android.content.Context;

import app.core.RequestQueues;
import app.client.ClientConfig;
import app.client.storage.AuthPreferences;

import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApiSession {

    public static final Random random = new Random();

    /**
     * Seeded at class load from its own Random; clearSessionId nulls it, and the next getSessionId
     * draws a new value from random.
     */
    public static String sessionId;
    public static String abCacheId;

    static {
        Random initialRandom = new Random();
        sessionId = String.valueOf(initialRandom.nextInt());
        abCacheId = String.valueOf(initialRandom.nextInt());
    }

    public final Map<String, String> endpoints;
    public final Context context;
    public final ClientConfig app;
    public final AuthPreferences cache;
    public final ApiClient apiClient;

    public ApiSession(Context context) {
        this.endpoints = new HashMap<>();
        this.context = context.getApplicationContext();
        // The application context must implement ClientConfig, or this cast throws
        // ClassCastException.
        this.app = (ClientConfig) this.context;
        this.cache = new AuthPreferences(this.context);

        RequestQueue requestQueue = RequestQueues.obtain(this.context);
        SignedRequestBuilder builder = new SignedRequestBuilder(this.app, this.cache);
        this.apiClient = new ApiClient(requestQueue, builder);

        registerEndpoints();
    }

    public final void registerEndpoints() {
        endpoints.put("me", "/simple/user");
        endpoints.put("oauth", "/simple/oauth");
        endpoints.put("register", "/simple/register");
        endpoints.put("upload-file", "/simple/upload/file");
        endpoints.put("upload-image", "/simple/upload/image");
        endpoints.put("upload-media", "/simple/upload/media");
    }

    public void clearSessionId() {
        sessionId = null;
    }

    public String getAbCacheId() {
        if (abCacheId == null) {
            abCacheId = String.valueOf(random.nextInt());
        }

        return abCacheId;
    }

    public AuthPreferences getCache() {
        return cache;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null for a name that was never registered or configured.
     */
    public String getEndpoint(String name) {
        return endpoints.get(name);
    }

    public String getSessionId() {
        if (sessionId == null) {
            sessionId = String.valueOf(random.nextInt());
        }

        return sessionId;
    }

    public void setEndpoint(String name, String url) {
        // A null URL leaves the existing mapping in place, so the default stays.
        if (url != null) {
            endpoints.put(name, url);
        }
    }

    public ApiClient getApiClient() {
        return apiClient;
    }
}
