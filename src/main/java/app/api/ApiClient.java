/*
 * Builds Volley requests for the API and adds them to one shared RequestQueue. Each method first
 * passes the URL and params through the helper's buildRequest, then picks a request type:
 * ApiRequest for GET and form bodies, FileRequest for uploads, JsonRequest for JSON bodies. GETs
 * use the fully built URL, while form POST and PUT take the base URL and carry the params
 * separately so they go in the body. Results arrive through the given ApiCallback.
 */
package app.api;

import app.util2.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient {

    public final RequestQueue queue;
    public final SignedRequestBuilder helper;

    public ApiClient(RequestQueue queue, SignedRequestBuilder helper) {
        this.queue = queue;
        this.helper = helper;
    }

    public void get(String url, ApiCallback callback) {
        getWithParams(url, null, callback);
    }

    public void getWithParams(String url, Map<String, String> params, ApiCallback callback) {
        ApiRequest request = createRequest(url, params, false, callback);

        queue.add(request);
    }

    /**
     * When isRefreshing is true, any cached copy is evicted before queuing, so the response comes
     * from the network.
     */
    public void getRefreshing(String url, boolean isRefreshing, ApiCallback callback) {
        ApiRequest request = createRequest(url, null, isRefreshing, callback);

        queue.add(request);
    }
    public void upload(String url, File file, ApiCallback callback) {
        UrlBuilder builder = helper.buildRequest(url, null);
        url = builder.getUrl();

        FileRequest request = new FileRequest(Request.Method.POST, url, file, callback);

        queue.add(request);
    }

    public void postForm(String url, Map<String, String> params, ApiCallback callback) {
        UrlBuilder builder = helper.buildRequest(url, params);
        // The base URL and params are split so that ApiRequest.getParams hands the params to
        // Volley for the form body instead of the query string.
        String baseUrl = builder.getBaseUrl();
        Map<String, String> fullParams = builder.getParams();

        Request request = new ApiRequest(Request.Method.POST, baseUrl, fullParams, callback);

        queue.add(request);
    }

    public void postJson(String url, JSONObject json, ApiCallback callback) {
        UrlBuilder builder = helper.buildRequest(url, null);
        url = builder.getUrl();

        Request request = new JsonRequest(Request.Method.POST, url, json, callback);

        queue.add(request);
    }

    public void putForm(String url, Map<String, String> params, ApiCallback callback) {
        UrlBuilder builder = helper.buildRequest(url, params);
        String baseUrl = builder.getBaseUrl();
        Map<String, String> fullParams = builder.getParams();

        ApiRequest request = new ApiRequest(Request.Method.PUT, baseUrl, fullParams, callback);
        // 10000 ms timeout, one retry and backoff multiplier 1.0, so the retry also waits 10000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        queue.add(request);
    }

    /**
     * Shared by every GET path; params can only end up in the built URL, since ApiRequest's GET
     * constructor takes no params map.
     */
    public final ApiRequest createRequest(String url, Map<String, String> params, boolean isRefreshing,
            ApiCallback callback) {

        UrlBuilder builder = helper.buildRequest(url, params);

        ApiRequest request = new ApiRequest(builder.getUrl(), callback);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        // Drop any cached response for this request
        if (isRefreshing) {
            // Eviction has to happen before the request is added to the queue, or the cache
            // dispatcher could answer from the stale entry.
            queue.getCache().remove(request.getCacheKey());
        }

        return request;
    }
}
