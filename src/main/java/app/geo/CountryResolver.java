/*
 * Picks a lower-case country code from the SIM, then the mobile network, then the default locale,
 * then a caller's fallback, and hands it to the listener before returning.
 */
package app.geo;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Finds the country the device is in, as a lower-case ISO code: the SIM's, else the mobile
 * network's, else the locale's.
 */
public class CountryResolver {

    public interface ComponentRetrievedListener {
        void onRetrieved(String iso);
    }

    public final Context context;

    public CountryResolver(Context context) {
        this.context = context;
    }

    /**
     * Answers at once; the fallback is used when the device names no country.
     */
    public void requestCountry(ComponentRetrievedListener listener, String fallback) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service both telephony sources are skipped and the locale is tried
        // next.
        String country = telephony != null ? telephony.getSimCountryIso() : null;

        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(country)) {
            country = fallback;
        }

        // Lower-casing under Locale.US keeps the result the same whatever the device locale, so
        // "US" becomes "us"; a null fallback reached here throws NullPointerException.
        listener.onRetrieved(country.toLowerCase(Locale.US));
    }
}
