/*
 * Holds one document's source address and text, fetches the text over HTTP only when the text is
 * empty, and records the URL that the request ended at. Callers call fetch first and then read
 * getContent, getContentStream or getResolvedUrl. Without network, fetch does nothing, so content
 * keeps its constructor value and resolvedUrl stays null. Fetch failures come out as
 * RuntimeException.
 */
package app.render.svg;

import android.content.Context;
import android.text.TextUtils;

import app.client.storage.BroadcastHelper;
import app.util2.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ContentLoader {
    // URL parts.
    public String source;
    // Raw xml content.
    public String content;
    public Context context;

    public ContentLoader(Context context, String source) {
        this(context, source, null);
    }

    public ContentLoader(Context context, String source, String content) {
        this.context = context;
        this.source = source;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public ByteArrayInputStream getContentStream() throws UnsupportedEncodingException {
        // Null content raises UnsupportedEncodingException, which callers catch as an IOException;
        // an empty string gives an empty stream.
        if (content == null) throw new UnsupportedEncodingException("Content is empty");
        return new ByteArrayInputStream(content.getBytes("UTF-8"));
    }

    public URL resolvedUrl;

    public URL getResolvedUrl() {
        return resolvedUrl;
    }

    public void fetch() {
        // if device is connected to network
        if (NetworkUtils.isNetworkAvailable(context)) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(source);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setInstanceFollowRedirects(true);
                // Reading the response code sends the request even when content was set in
                // advance. A 503 only broadcasts an action; reading the body afterwards fails,
                // because HttpURLConnection throws for error codes, and that comes out as
                // RuntimeException.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    BroadcastHelper.broadcastAction(context, "agi.content.actions.RAISE_SHIELDS");
                }
                if (TextUtils.isEmpty(content)) {
                    content = readContent(conn);
                }

                // Read after the response, so it reflects any redirects that were followed.
                resolvedUrl = conn.getURL();
            } catch (IOException e) {
                e.printStackTrace();
                // IOExceptions, including one from a malformed source, are rethrown unchecked; the
                // finally block still disconnects.
                throw new RuntimeException(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    public final String readContent(URLConnection conn) {
        StringBuilder builder = new StringBuilder();
        try  {
            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,  "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so CRLF endings become "\n" and the text always
                // ends with one.
                builder.append(line).append("\n");
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return builder.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
