/*
 * Picks a mobile country code for the app's resources from the user's country and pushes it into
 * the resource configuration. applyLocale uses a country saved in settings when there is one.
 * Otherwise it calls resolveCountry, which reads a separately cached value or asks CountryResolver
 * and caches the answer. Countries in ORGANIC_COUNTRIES get mcc 311 and all others get 901, and
 * the configuration is applied before the optional listener is told the new code.
 */
package app.locale;

import agi.app.R;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.geo.CountryResolver;
import app.util2.Logger;

import java.util.Arrays;
import java.util.Locale;

public class LocaleManager {

    public static interface LocaleListener {

        public void onMccChanged(int mcc);

    }

    /**
     * Input is lowercased before it is matched, so these entries must stay lowercase.
     */
    public final static String[] ORGANIC_COUNTRIES = new String[]{"us", "ca"};

    public final CountryResolver countryResolver;
    public final LocaleSettings settings;
    public final Context context;

    public LocaleManager(Context context) {
        this(context, new CountryResolver(context), new LocaleSettings(context));
    }

    public LocaleManager(Context context, final CountryResolver countryResolver, LocaleSettings settings) {
        this.countryResolver = countryResolver;
        this.settings = settings;
        this.context = context;
    }

    public static void detectLocaleDefault(Context context) {
        detectLocale(context, null);
    }

    public static void detectLocale(Context context, final LocaleListener listener) {
        LocaleManager lm = new LocaleManager(context);
        lm.applyLocale(listener);
    }

    public void applyLocale(final LocaleListener listener) {

        Resources resources = context.getResources();
        Configuration originalConf = resources.getConfiguration();
        // Works on a copy, so the live configuration changes only through updateConfiguration in
        // applyConfiguration.
        final Configuration config = new Configuration(originalConf);
        Logger.info("Default configuration mcc: " + config.mcc);

        final String iso3Country = settings.getSavedCountry();
        // A null or empty saved country means none is set, so the country is resolved instead, and
        // the listener is reached only from inside that callback.
        if (iso3Country == null || "".equals(iso3Country)) {


            resolveCountry(new CountryResolver.ComponentRetrievedListener() {

                @Override
                public void onRetrieved(String iso3Country) {
                    Logger.info("Derived country: " + iso3Country);
                    if (isOrganic(iso3Country)) {
                        setOrganicMcc(listener, config);
                    } else {
                        Logger.info("Defaulting to international: " + iso3Country);
                        setInternationalMcc(listener, config);
                    }
                }
            });
        } else {
            if (isOrganic(iso3Country)) {
                Logger.info("Loading organic test country: " + iso3Country);
                setOrganicMcc(listener, config);
            } else {
                Logger.info("Loading international test country: " + iso3Country);
                setInternationalMcc(listener, config);
            }
        }
    }

    public final boolean isOrganic(String iso3Country) {
        // Null or empty gives false, and the match ignores case: for example "US" becomes "us" and
        // counts as organic, while "gb" does not.
        return (iso3Country != null && !"".equals(iso3Country))
                ? Arrays.asList(ORGANIC_COUNTRIES).contains(iso3Country.toLowerCase(Locale.ROOT))
                : false;
    }


    /**
     * Delivers the cached country, or resolves it and caches the result.
     */
    public void resolveCountry(final CountryResolver.ComponentRetrievedListener callback) {
        // This reads the key that saveLocale writes, which is not the key applyLocale checked.
        String iso3Country = settings.getSavedLocale();
        if (iso3Country == null || "".equals(iso3Country)) {
            countryResolver.requestCountry(new CountryResolver.ComponentRetrievedListener() {

                @Override
                public void onRetrieved(String code) {
                    // The code is cached before the callback runs, so later calls skip the lookup;
                    // an empty code is stored too, and later calls treat it as not cached.
                    settings.saveLocale(code);
                    if (callback != null) {
                        callback.onRetrieved(code);
                    }
                }
            }, context.getString(R.string.country_lookup));
        } else {
            if (callback != null) {
                callback.onRetrieved(iso3Country);
            }
        }
    }

    public final void setInternationalMcc(LocaleListener listener, Configuration config) {
        config.mcc = 901;
        applyConfiguration(listener, config);
    }

    public final void setOrganicMcc(LocaleListener listener, Configuration config) {
        config.mcc = 311;
        applyConfiguration(listener, config);
    }

    public final void applyConfiguration(LocaleListener listener, Configuration config) {
        Resources resources = context.getResources();
        // Applies the changed configuration with the current display metrics, and the listener
        // then receives the mcc that was just set.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        if(listener != null) {
            listener.onMccChanged(config.mcc);
        }
    }

}
