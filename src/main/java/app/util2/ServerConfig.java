/*
 * Holds the selected environment plus server name, sandbox IP and sandbox port, and turns an
 * environment-keyed map of URL templates into a UrlBuilder for the current environment. load and
 * save move these values in and out of SharedPreferences under keys prefixed per instance, so
 * several configs can coexist.
 */
package app.util2;

import agi.util.Environment;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class ServerConfig
{

    public Environment environment = Environment.PROD;
    public String server = "web1";
    public String sandboxIp = "127.0.0.1";
    public String sandboxPort = "80";
    public final String prefix;

    public ServerConfig(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            // Key "api" gives prefix "agi.api.", so the server key becomes "agi.api.server"; an
            // empty or null key gives "agi.server".
            prefix = "agi.";
        }
        else
        {
            prefix = "agi." + key + ".";
        }
    }

    public UrlBuilder getEndpoint(Map<String, String> endpointMap)
    {
        // Map keys are lowercase environment names, e.g. PROD looks up "prod"; a missing entry
        // yields a builder for an empty URL.
        String value = endpointMap.get(environment.name().toLowerCase());
        if (value == null)
        {
            return new UrlBuilder("");
        }

        if (environment != Environment.PROD && environment != Environment.GOLD)
        {
            value = value.replace("{server}", server);
            if (environment == Environment.DEV)
            {
                value = value.replace("{ip}", sandboxIp)
                        .replace("{port}", sandboxPort);
            }
        }

        return new UrlBuilder(value);

    }

    public Environment getEnvironment()
    {
        return environment;
    }

    public final String prefixKey(String key)
    {
        return prefix + key;
    }

    public String getSandboxIp()
    {
        return sandboxIp;
    }

    public String getSandboxPort()
    {
        return sandboxPort;
    }

    public String getServer()
    {
        return server;
    }

    public void load(SharedPreferences preferences)
    {
        this.environment = Environment.getCurrent(preferences);
        // Current field values serve as defaults, so keys never saved keep their initial values.
        this.server = preferences.getString(prefixKey("server"), server);
        this.sandboxIp = preferences.getString(prefixKey("sandbox_ip_address"), sandboxIp);
        this.sandboxPort = preferences.getString(prefixKey("sandbox_port"), sandboxPort);
    }

    public void save(SharedPreferences preferences)
    {
        environment.makeCurrent(preferences);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefixKey("sandbox_ip_address"), sandboxIp);
        editor.putString(prefixKey("sandbox_port"), sandboxPort);
        editor.putString(prefixKey("server"), server);
        // apply writes asynchronously, unlike the commit calls used elsewhere.
        editor.apply();
    }

    public void setEnvironment(Environment environment)
    {
        this.environment = environment;
    }

    public void setSandboxIp(String sandboxIp)
    {
        this.sandboxIp = sandboxIp;
    }

    public void setSandboxPort(String sandboxPort)
    {
        this.sandboxPort = sandboxPort;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

}
