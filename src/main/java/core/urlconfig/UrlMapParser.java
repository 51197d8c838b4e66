/*
 * Copies every key of one JSON object into a new HashMap, mapping each key to its string value,
 * with no check on which keys are present.
 */
package core.urlconfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads one domain of the url map, {"prod": url, "dev": url, …}, as environment name to URL
 * template.
 */
public final class UrlMapParser {

    /**
     * A null object gives an empty map.
     */
    public static Map<String, String> parseMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();

        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives the text form of any value, so numbers and booleans become
                // strings instead of being dropped.
                map.put(key, json.optString(key));
            }
        }

        return map;
    }
}
