/*
 * Builds a SignedRequestBuilder over a fixed config and the app's token store, then checks the
 * query parameter it adds to each request URL.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import agi.util.Environment;

import android.content.Context;

import app.client.ClientConfig;
import app.client.storage.AuthPreferences;
import app.util2.UrlBuilder;

import java.util.Calendar;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How every API request is signed: the user's token when signed in, else the client id, and only to the API's host. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class SignedRequestBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AuthPreferences tokens = new AuthPreferences(context);
    /**
     * Only the API URL and the client id matter to the assertions; the calendar is null and the
     * environment is fixed.
     */
    private final SignedRequestBuilder signer = new SignedRequestBuilder(new ClientConfig() {
        public Calendar getCalendar() { return null; }
        public Environment getEnvironment() { return Environment.DEV; }
        public String getApiUrl() { return "http://127.0.0.1:8765"; }
        public Context getApplicationContext() { return context; }
        public String getClientId() { return "client-1"; }
    }, tokens);

    @Test
    public void theTokenReplacesTheClientIdOnceSignedIn() {
        // A relative path is joined to the API URL and, since no token is stored, gets client_id.
        assertEquals("http://127.0.0.1:8765/simple/user?client_id=client-1",
                signer.buildRequest("/simple/user", null).getUrl());

        tokens.setToken("t0k");
        // Once a token is set, a client_id already in the path is dropped, so the URL carries
        // oauth_token alone.
        assertEquals("http://127.0.0.1:8765/simple/user?oauth_token=t0k",
                signer.buildRequest("/simple/user?client_id=client-1", null).getUrl());
    }

    @Test
    public void otherHostsGetNeither() {
        tokens.setToken("t0k");
        UrlBuilder url = signer.buildRequest("http://images.example.test/card.png", null);

        // getParam returns null for a parameter that is absent, and both checks rely on that.
        assertNull(url.getParam("oauth_token"));
        assertNull(url.getParam("client_id"));
    }
}
