/*
 * Volley GET request that parses the whole response body into a ByteArrayInputStream over the
 * downloaded bytes. It also parses the HTTP cache headers so Volley's own cache can store the
 * response, and passes the stream to the listener on delivery.
 */
package urlcache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Volley request that delivers the response body as an InputStream.
 */
public final class StreamRequest extends Request<InputStream> {

    public final Response.Listener<InputStream> listener;

    public StreamRequest(String url, Response.Listener<InputStream> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new ByteArrayInputStream(response.data), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(InputStream stream) {
        listener.onResponse(stream);
    }

}
