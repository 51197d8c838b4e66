/*
 * Base for models that serialize to JSONObject. Subclasses implement toJson and use the put
 * helpers, which add a key only when a value is present. toString returns the resulting JSON text.
 */
package app.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel {

  public abstract JSONObject toJson();

  public <T> void putValue(String key, T value, JSONObject target) {
    try {
      if (value != null) {
        // A null value leaves the key absent, and a JSONException from put is swallowed, so the
        // key is simply omitted.
        target.put(key, value);
      }
    } catch (JSONException e) {
    }
  }

  public void putString(String key, String value, JSONObject target) {
    try {
      // Both null and empty strings are skipped, so "" never appears in the output.
      if (!TextUtils.isEmpty(value)) {
        target.put(key, value);
      }
    } catch (JSONException e) {
    }
  }

  public void putList(String key, List<String> value, JSONObject target) {
    try {
      if (value != null) {
        target.put(key, new JSONArray(value));
      }
    } catch (JSONException e) {
    }
  }

  public void putMap(String key, Map<String, String> value, JSONObject target) {
    try {
      if (value != null) {
        target.put(key, new JSONObject(value));
      }
    } catch (JSONException e) {
    }
  }

  @Override
  public String toString() {
    return toJson().toString();
  }

}
