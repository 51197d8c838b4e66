package agi.app.product;

import android.app.Application;

import app.client.ClientConfig;

import agi.util.Environment;

import java.util.Calendar;

/**
 * The tests' application: a ClientConfig over the app's own settings, as the card model needs.
 */
public class CardTestApplication extends Application implements ClientConfig {
    ClientConfig.DefaultClientConfig config;

    ClientConfig.DefaultClientConfig config() {
        if (config == null) {
            config = new ClientConfig.DefaultClientConfig(this);
        }
        return config;
    }

    @Override public Calendar getCalendar() { return Calendar.getInstance(); }
    @Override public Environment getEnvironment() { return config().getEnvironment(); }
    @Override public String getApiUrl() { return config().getApiUrl(); }
    @Override public String getClientId() { return config().getClientId(); }
}
