/*
 * Parses a JSON object whose "countries" array holds objects with "display" and "value" strings
 * into an array of Country entries. parseCountries walks the array and passes each element to
 * fromJson, which copies the two strings into a new Country.
 */
package app.country;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country {
    public String displayName = "";
    public String countryValue = "";

    /**
     * A missing or non-string key is printed and swallowed, so the Country still comes back; any
     * field not read before the failure keeps its empty-string default.
     */
    public static Country fromJson(JSONObject obj) {
        Country c = new Country();
        try {
            c.displayName = obj.getString("display");
            c.countryValue = obj.getString("value");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return c;
    }

    public static Country[] parseCountries(String json) {
        // Stays null when the text is not a JSON object with a "countries" array. If an element
        // partway through is not an object, the partly filled array is returned, with null in
        // every slot from that index on.
        Country[] ret = null;
        try {
            JSONObject countries = new JSONObject(json);
            JSONArray jsonArray = countries.getJSONArray("countries");
            if (jsonArray != null) {
                ret = new Country[jsonArray.length()];
                for (int i = 0; i < ret.length; i++) {
                    JSONObject countryObj = jsonArray.getJSONObject(i);
                    ret[i] = fromJson(countryObj);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
