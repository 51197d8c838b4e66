/*
 * Defines what the client reads from its configuration: a calendar, the environment, the API base
 * URL, the application context and the client id. The nested DefaultClientConfig builds these
 * values from app resources and the default shared preferences. The environment and the API URL
 * are read from preferences again on every call, so a stored change is picked up on the next call.
 */
package app.client;

import agi.apiclient.R;
import agi.util.Environment;

import android.content.Context;
import android.preference.PreferenceManager;

import app.util2.ResourceReader;
import app.util2.ServerConfig;

import java.util.Calendar;
import java.util.Map;

public interface ClientConfig {
    Calendar getCalendar();

    public class DefaultClientConfig {
        public final String clientId;
        public final ServerConfig urlResolver;
        public final Map<String, String> domains;
        public final Context context;

        public DefaultClientConfig(Context context) {
            // Keeping the application context lets this long-lived object outlive the component
            // that built it.
            this.context = context.getApplicationContext();
            clientId = this.context.getString(R.string.config_client_id);
            urlResolver = new ServerConfig("api");
            domains = ResourceReader.readJsonMap(this.context, R.raw.urls, "domains", "api");
        }

        public String getClientId() {
            return clientId;
        }

        public Environment getEnvironment() {
            return Environment.getCurrent(PreferenceManager.getDefaultSharedPreferences(context));
        }

        public String getApiUrl() {
            // The server choice is reloaded from preferences first; the domains map, read once in
            // the constructor, is then passed to the endpoint lookup.
            urlResolver.load(PreferenceManager.getDefaultSharedPreferences(context));
            return urlResolver.getEndpoint(domains).getUrl();
        }
    }

    Environment getEnvironment();

    String getApiUrl();

    Context getApplicationContext();

    String getClientId();
}
