/*
 * Turns a Volley failure into an API error that carries a type and message read from an optional
 * JSON body. Both other constructors pass through to the response-based one. getMessage returns
 * only the parsed message, and getStatusCode returns the HTTP status.
 */
package agi.client.api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ApiError extends VolleyError {
    
    public final String mType;
    public final String mMessage;

    public ApiError(VolleyError volleyError) {
        this(volleyError.networkResponse, null);
    }

    public ApiError(VolleyError volleyError, JSONObject errorData) {
        this(volleyError.networkResponse, errorData);
    }

    public ApiError(NetworkResponse response, JSONObject errorData) {
        super(response);
        // Without an "error" object, the type falls back to "Unknown" and the message to an empty
        // string.
        if (errorData != null && errorData.optJSONObject("error") != null) {
            JSONObject error = errorData.optJSONObject("error");
            mType = error.optString("type", "Unknown");
            mMessage = error.optString("message", "");
        } else {
            mType = "Unknown";
            mMessage = "";
        }
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public int getStatusCode() {
        // Returns 0 when the error carries no network response.
        if (networkResponse != null) {
            return networkResponse.statusCode;
        } else {
            return 0;
        }
    }

    public String getType() {
        return mType;
    }
}
