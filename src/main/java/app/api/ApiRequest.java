/*
 * Volley request type that parses every response body as JSON and routes the results to an
 * ApiCallback. parseNetworkResponse runs first, on Volley's worker thread. It reports any Location
 * header through onRedirect, decodes the body with the charset from the headers, and parses it
 * only when Content-Type is JSON. It then chooses success or ApiError by status. deliverError
 * rewraps errors with the parsed body before Volley passes them to the callback's onErrorResponse.
 * FileRequest and JsonRequest extend this class to supply their own bodies.
 */
package app.api;

import agi.client.api.ApiError;

import app.util2.Logger;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success delivers the parsed JSON object. Non-2xx statuses other than 304 are turned into ApiError so callers
 * get one error type.
 */
public class ApiRequest extends Request<JSONObject> {

    public final ApiCallback listener;
    /**
     * Form params for POST or PUT, which Volley encodes into the body unless getBody is
     * overridden; null for GET.
     */
    public final Map<String, String> params;

    // Constructor for use with GET requests
    public ApiRequest(String url, ApiCallback listener) {
        this(Request.Method.GET, url, null, listener);
    }

    // Constructor for use with POST or PUT
    public ApiRequest(int method, String url, Map<String, String> params, ApiCallback listener) {
        super(method, url, listener);

        this.listener = listener;
        this.params = params;

        // Only GET responses may enter Volley's cache; POST and PUT results are never stored.
        if (method != Method.GET) {
            setShouldCache(false);
        }
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        if (networkResponse.headers.containsKey("Location")) {
            // Called before success or failure is decided, so the callback sees the redirect
            // before onResponse or onErrorResponse.
            listener.onRedirect(networkResponse.headers.get("Location"));
        }

        String body = decodeBody(networkResponse);
        String contentType = networkResponse.headers.get("Content-Type");
        // json stays null when Content-Type is missing or not JSON, or when parsing fails, so
        // onResponse may receive null.
        JSONObject json = null;

        if (contentType != null && contentType.startsWith("application/json")) {
            json = parseJson(body);
        }

        Response<JSONObject> response;

        // Did the request fail? If so, return a failure response
        if ((networkResponse.statusCode < 200 || networkResponse.statusCode >= 300)
                && networkResponse.statusCode != 304) {
            ApiError error = new ApiError(networkResponse, json);
            response = Response.error(error);
        } else {
            // Otherwise return a response containing the data
            response = Response.success(json, HttpHeaderParser.parseCacheHeaders(networkResponse));

            // Zero a field of the cache entry parsed from the headers
            if (response.cacheEntry != null) {
                response.cacheEntry.serverDate = 0;
            }
        }

        return response;
    }

    public final JSONObject parseJson(String body) {
        JSONObject json = null;

        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // Parse failures are only logged; the caller gets null rather than an exception.
            Logger.printErrorWithThrowable("ApiRequest", getUrl(), e);
        }

        return json;
    }

    public final String decodeBody(NetworkResponse networkResponse) {
        String body;

        try {
            body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named charset is unsupported.
            body = new String(networkResponse.data);
        }

        return body;
    }

    @Override
    public void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        JSONObject body = null;
        NetworkResponse networkResponse = error.networkResponse;

        if (networkResponse != null) {
            // The error's raw response, when present, is decoded and parsed again so the ApiError
            // passed on carries its JSON body.
            body = parseJson(decodeBody(networkResponse));
        }

        super.deliverError(new ApiError(error, body));
    }

    @Override
    public Map<String, String> getParams()  {
        return params;
    }
}
