/*
 * Store record with final fields and several conversions: from a JSON object or array, to and from
 * a HashMap, and to a space-joined string. Maps keep location as the double[] and miles as a
 * String, and store storeName under "store". fromMap reads exactly what toMap writes, and getKeys
 * lists the same eight keys.
 */
package app.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocation {

    public final String address;
    /**
     * Two values, read from indexes 0 and 1 of the JSON "location" array. The array is held by
     * reference.
     */
    public final double[] location;
    public final double miles;
    public final String storeName;
    public final String street;
    public final String city;
    public final String state;
    public final String zip;

    public StoreLocation(final double[] location, final double miles, final String address, final String storeName, final String street, final String city, final String state, final String zip) {
        this.location = location;
        this.miles = miles;
        this.address = address;
        this.storeName = storeName;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    /**
     * A null array throws. The first element that fails to parse aborts the whole conversion.
     */
    public static StoreLocation[] fromJsonArray(final JSONArray json) throws JSONException {
        if (json == null) {
            throw new JSONException("JSONArray argument representation of a Stores collection is expected to be NOT null.");
        }

        final int size = json.length();
        final StoreLocation[] result = new StoreLocation[size];

        for (int i = 0; i < result.length; i++) {
            result[i] = fromJson(json.getJSONObject(i));
        }

        return result;
    }

    public static StoreLocation fromJson(final JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("JSONObject argument representation of a Store instance is expected to be NOT null.");
        }

        // Every one of the eight keys must be present. The location array needs at least two
        // numeric entries, or getJSONArray or getDouble throws JSONException.
        final JSONArray locJson = json.getJSONArray("location");
        final double[] location = new double[]{ locJson.getDouble(0), locJson.getDouble(1)};
        final double miles = json.getDouble("miles");
        final String address = json.getString("address");
        final String storeName = json.getString("store");
        final String street = json.getString("street");
        final String city = json.getString("city");
        final String state = json.getString("state");
        final String zip = json.getString("zip");

        return new StoreLocation(location, miles, address, storeName, street, city, state, zip);
    }

    @SuppressWarnings("unchecked")
    public static StoreLocation fromMap(final HashMap map) {

        if (map != null) {

            // The value must be a double[], or the cast throws ClassCastException.
            final double[] location = (double[])map.get("location");
            // Miles is expected as text, for example "2.5" gives 2.5. A missing value throws
            // NullPointerException, and bad text throws NumberFormatException.
            final double miles = Double.valueOf((String)map.get("miles"));
            final String address = (String)map.get("address");
            final String storeName = (String)map.get("store");
            final String street = (String)map.get("street");
            final String city = (String)map.get("city");
            final String state = (String)map.get("state");
            final String zip = (String)map.get("zip");

            return new StoreLocation(location, miles, address, storeName, street, city, state, zip);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map> toMaps(final StoreLocation[] stores) {
        // A null array gives an empty list. A null element throws when toMap is called on it.
        final List<Map> result = new ArrayList();

        if (stores != null) {
            for (final StoreLocation store : stores) {

                result.add(store.toMap());
            }
        }
        return result;
    }

    public static String[] getKeys() {
        return new String[] {
                "location",
                "miles",
                "address",
                "store",
                "street",
                "city",
                "state",
                "zip"
        };
    }

    @SuppressWarnings("unchecked")
    public Map toMap() {
        final Map result = new HashMap();

        result.put("location", location);
        // Written as text so fromMap can parse it back; 2.5 is stored as "2.5".
        result.put("miles", String.valueOf(miles));
        result.put("address", address);
        result.put("store", storeName);
        result.put("street", street);
        result.put("city", city);
        result.put("state", state);
        result.put("zip", zip);

        return result;
    }

    @Override
    public String toString() {

        final StringBuilder result = new StringBuilder();
        // For example, this gives "[40.1, -73.9] 2.5 ..." with the remaining fields after. Null
        // fields print as "null".
        result.append(Arrays.toString(location))
                .append(" ")
                .append(Double.toString(miles))
                .append(" ")
                .append(address)
                .append(" ")
                .append(storeName)
                .append(" ")
                .append(street)
                .append(" ")
                .append(city)
                .append(" ")
                .append(state)
                .append(" ")
                .append(zip);

        return result.toString();
    }
}
