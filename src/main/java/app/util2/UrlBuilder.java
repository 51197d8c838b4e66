/*
 * Splits a URL into authority (scheme and host), path, port and a map of decoded query parameters,
 * lets callers change the path and parameters, and rebuilds the string. The constructor resolves
 * relative URLs against an optional base, parses the query, then overlays extra parameters. getUrl
 * and getBaseUrl both go through buildUrl, the latter without the query.
 */
package app.util2;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlBuilder
{

    public String authority;
    public String path;
    public int port;
    public final Map<String, String> queryParams = new HashMap<>();

    public String getUrl()
    {
        return buildUrl(false);
    }

    public final String buildUrl(boolean baseOnly)
    {
        StringBuilder url = new StringBuilder(128);
        url.append(authority);

        // Only ports above 1024 are written, so -1 (none given) and e.g. 80 are left out, while
        // 8080 is kept.
        if (hasPort())
        {
            url.append(':').append(port);
        }

        // Guarantees one slash between authority and path, e.g. path "a" becomes "/a" and an empty
        // path becomes "/".
        if (path.length() == 0 || path.charAt(0) != '/')
        {
            url.append('/');
        }
        url.append(path);

        if (!baseOnly && queryParams.size() > 0)
        {
            boolean first = true;
            // HashMap iteration order is unspecified, so parameter order in the output may differ
            // from the input.
            for (Map.Entry<String, String> entry : queryParams.entrySet())
            {
                String value = entry.getValue();
                if (TextUtils.isEmpty(value))
                {
                    // Empty or null values are dropped, and the '?' goes before the first
                    // parameter actually written.
                    continue;
                }

                if (!first)
                {
                    url.append('&');
                }
                else
                {
                    first = false;
                    url.append('?');
                }

                url.append(Uri.encode(entry.getKey()))
                        .append('=')
                        .append(Uri.encode(value));
            }
        }
        return url.toString();
    }

    public UrlBuilder(String url)
    {
        this(null, url, null);
    }

    public String getBaseUrl()
    {
        return buildUrl(true);
    }

    public final String decode(String value)
    {
        // '+' becomes a space before percent-decoding, so "a+b%2B" gives "a b+"; reversing the
        // order would turn the encoded plus into a space.
        return Uri.decode(value.replace('+', ' '));
    }

    public String getAuthority()
    {
        return authority;
    }

    public String getPath()
    {
        return path;
    }

    public String getParam(String key)
    {
        return queryParams.get(key);
    }

    public Map<String, String> getParams()
    {
        // Returns the live map, so changes to it alter later built URLs.
        return queryParams;
    }

    public final void parseRelative(Uri uri, String baseUrl)
    {
        String path = uri.getPath();
        if (baseUrl != null)
        {
            Uri base = Uri.parse(baseUrl);
            StringBuilder builder = new StringBuilder(128);

            builder.append(base.getScheme());
            builder.append("://");
            builder.append(base.getHost());
            authority = builder.toString();

            if (path.startsWith("/"))
            {
                this.path = path;
            }
            else
            {
                builder.setLength(0);
                builder.append(base.getPath());
                if (builder.length() == 0 || builder.charAt(builder.length() - 1) != '/')
                {
                    builder.append('/');
                }
                builder.append(path);
                this.path = builder.toString();
            }
            // The base URL's port is kept separately; the authority holds only scheme and host.
            this.port = base.getPort();
        }
        else
        {
            authority = "";
            this.path = path;
        }
    }

    public final void parseQuery(String queryString)
    {
        if (queryString == null)
        {
            return;
        }

        int lastParam = queryString.length();
        int start = 0;
        do
        {
            int nextNamePairStart = queryString.indexOf('&', start);
            int end = nextNamePairStart != -1 ? nextNamePairStart : lastParam;

            // The first '=' after start may lie in a later pair; then delimiter >= end and the
            // pair is skipped, e.g. "a&b=2" keeps only b.
            int delimiter = queryString.indexOf('=', start);
            if (delimiter == -1)
            {
                delimiter = end;
            }

            if (delimiter < end)
            {
                String key = queryString.substring(start, delimiter);
                String value = queryString.substring(delimiter + 1, end);
                // Empty values are not stored, and a repeated key keeps its last value, e.g.
                // "x=1&x=2" gives x=2.
                if (value.length() > 0)
                {
                    queryParams.put(decode(key), decode(value));
                }
            }

            if (nextNamePairStart != -1)
            {
                start = nextNamePairStart + 1;
            }
            else
            {
                break;
            }
        } while (true);
    }

    public void removeParam(String key)
    {
        queryParams.remove(key);
    }

    public final boolean hasPort()
    {
        return port > 1024;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setParam(String key, String value)
    {
        if (value != null)
        {
            queryParams.put(key, value);
        }
        else
        {
            queryParams.remove(key);
        }
    }

    public UrlBuilder(String baseUrl, String url, Map<String, String> extraQueryParams)
    {
        Uri uri = Uri.parse(url);
        if (uri.isRelative())
        {
            parseRelative(uri, baseUrl);
        }
        else
        {
            authority = uri.getScheme() + "://" + uri.getHost();
            path = uri.getPath();
            port = uri.getPort();
        }
        parseQuery(uri.getEncodedQuery());
        if (extraQueryParams != null)
        {
            // Extra parameters overwrite parsed ones that have the same key.
            queryParams.putAll(extraQueryParams);
        }
    }
}
