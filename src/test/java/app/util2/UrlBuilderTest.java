/*
 * Checks how UrlBuilder joins a base URL with a relative path and query, decodes parameters,
 * re-encodes them and treats ports.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class UrlBuilderTest {

    @Test
    public void relativeUrlJoinsTheBasePathAndKeepsAPortAbove1024() {
        // The relative path is appended after the base path; in the query '+' decodes to a space,
        // and an empty value reads as null.
        UrlBuilder url = new UrlBuilder("http://127.0.0.1:8765/simple", "user?a=1+2&b=&c=%2B",
                Collections.singletonMap("c", "x y"));

        assertEquals("http://127.0.0.1:8765/simple/user", url.getBaseUrl());
        assertEquals("1 2", url.getParam("a"));
        assertEquals(null, url.getParam("b"));
        // When the URL is rebuilt, the space is written as %20, not '+'; port 8765 stays in the
        // URL, while 443 is removed, as the second test shows.
        assertEquals("http://127.0.0.1:8765/simple/user?a=1%202", new UrlBuilder(null,
                "http://127.0.0.1:8765/simple/user?a=1+2", null).getUrl());
    }

    @Test
    public void portsUpTo1024AreDropped() {
        assertEquals("https://example.test/x", new UrlBuilder("https://example.test:443/x").getUrl());
    }
}
