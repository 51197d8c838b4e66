/*
 * Adapts a Volley response listener and error listener into one object that reports to a client
 * Callback. Subclasses supply onResponse for success. Every Volley error passes through
 * onErrorResponse, which broadcasts on a 503, turns the error into an ApiError and hands it to
 * handleError. handleError logs it at debug level and reports status, type and message to the
 * caller.
 */
package app.api;

import agi.client.api.ApiError;

import android.content.Context;
import android.util.Log;

import app.client.storage.BroadcastHelper;
import app.client.ApiClient.Callback;
import app.util2.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class ApiCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final Context context;
    /**
     * caller receives only onError from this class; success is delivered by each subclass's own
     * onResponse.
     */
    public final Callback<?> caller;

    public ApiCallback(Context context, Callback<?> callback) {
        this.context = context;
        this.caller = callback;
    }

    /**
     * Hook called by ApiRequest.parseNetworkResponse whenever a response carries a Location
     * header; does nothing unless overridden.
     */
    public void onRedirect(String location) { }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            // Raise the shields
            BroadcastHelper.broadcastAction(context, "agi.content.actions.RAISE_SHIELDS");
        }

        // ApiRequest.deliverError already wraps errors in ApiError, so usually no second wrap
        // happens here.
        ApiError apiError = error instanceof ApiError ? (ApiError) error : new ApiError(error);

        handleError(apiError);
    }

    /**
     * Overridable; EcardApi replaces it to follow redirects and calls this version only as the
     * fallback.
     */
    public void handleError(ApiError error) {
        if (Logger.getLogLevel() <= Log.DEBUG) {
            StringBuilder builder = new StringBuilder(128);

            // e.g. status 404, type "not_found", message "gone" logs "HTTP 404, not_found: gone";
            // a status of 0 drops the HTTP part.
            if (error.getStatusCode() != 0) {
                builder.append("HTTP ");
                builder.append(error.getStatusCode());
                builder.append(", ");
            }

            if (error.getType() != null) {
                builder.append(error.getType());
                builder.append(": ");
            }

            if (error.getMessage() != null) {
                builder.append(error.getMessage());
            }

            if (builder.length() == 0) {
                builder.append("Unknown error");
            }

            Logger.printDebug("Client API Error", builder.toString());
        }

        caller.onError(error.getStatusCode(), error.getType(), error.getMessage());
    }
}
