/*
 * Volley request whose body is a JSON object sent as UTF-8 text with a JSON content type; parsing
 * and delivery come from ApiRequest.
 */
package app.api;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonRequest extends ApiRequest {

    public final JSONObject body;

    public JsonRequest(int method, String url, JSONObject body, ApiCallback callback) {
        super(method, url, null, callback);

        // A null body becomes an empty object, so "{}" is sent.
        if (body != null) {
            this.body = body;
        } else {
            this.body = new JSONObject();
        }
    }

    @Override
    public byte[] getBody() {
        try {
            return body.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

}
