package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing functions
 */
public final class JsonHelper {

    /**
     * Returns the string value for a key, or null if the key doesn't exist
     */
    public static final String getOptionalString(JSONObject json, String name) {
        String string;
        try {
            // A missing key makes getString throw JSONException, which is turned into a null
            // result here.
            string = json.getString(name);
        } catch (JSONException ignored) {
            string = null;
        }
        return string;
    }
}
