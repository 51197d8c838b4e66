/*
 * Holds one configurable menu entry and builds the entry list from two resources: a string array
 * of option names that sets which entries appear and in what order, and a raw JSON object whose
 * options map gives each name's fields. Label and title keys are resolved to string resources at
 * load time, falling back to the key itself. JSON errors are logged and absorbed at each level, so
 * callers can get null, a shorter list, a null entry or a partly filled entry instead of an
 * exception.
 */
package agi.app.more;

import agi.app.R;

import android.content.Context;
import android.content.res.Resources;

import app.fragment.IntentParser;
import app.util2.Logger;
import app.util2.ResourceReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the object used to hold info related to the More options. These are
 * set in more_options.json.
 */
public class MoreOption implements IntentParser.LocationProvider {

  /**
   * Final and set only by the constructor; null when the JSON entry has no type.
   */
  public final LinkType linkType;
  public boolean requiresAuth = false;
  public String action = "";
  public String title = "";
  public String buttonLabel = "";
  public String analyticValue = "";
  /**
   * Null until set; getLocations replaces null with a single empty string.
   */
  public String[] locations;

  public MoreOption(String action, boolean requiresAuth, LinkType linkType) {
    this.action = action;
    this.requiresAuth = requiresAuth;
    this.linkType = linkType;
  }

  public static List<MoreOption> loadOptions(Context context) {
    // Stays null if the raw resource is not valid JSON, so callers get null rather than an empty
    // list.
    List<MoreOption> options = null;
    try {
      String[] optionNames = context.getResources().getStringArray(R.array.more_options);
      JSONObject resource = new JSONObject(ResourceReader.readRawResource(context, R.raw.more_options));
      options = parseOptions(context, optionNames, resource);
    } catch (JSONException e) {
      Logger.debug(String.format("Could not load more config: %s", e.getMessage()));
    }

    return options;
  }

  public static List<MoreOption> parseOptions(Context context, String[] optionNames, JSONObject resource) {
    List<MoreOption> options = new ArrayList<MoreOption>();
    try {
      JSONObject optionsJSON = resource.getJSONObject("options");
      for (String name : optionNames) {
        // Names absent from the JSON are skipped; a JSONException ends the loop and returns the
        // options parsed so far.
        if (optionsJSON.has(name)) {
          // parseOption can return null, which is added as is; MoreActivity.addOptionButton skips
          // null entries.
          options.add(parseOption(context, optionsJSON.getJSONObject(name)));
        }
      }
    } catch (JSONException e) {
      Logger.debug(String.format("Could not find option: %s", e.getMessage()));
    }
    return options;
  }

  public static MoreOption parseOption(Context context, JSONObject object) {
    MoreOption option = null;
    try {
      String action = object.has("action") ? object.getString("action") : "";
      boolean requiresAuth = object.has("requires_auth") ? object.getBoolean("requires_auth") : false;
      // The type is upper-cased with the default locale, so web and Web both become WEB; an
      // unknown value throws IllegalArgumentException, which the JSONException catch does not
      // handle.
      MoreOption.LinkType type = object.has("type") ? MoreOption.LinkType.valueOf(object.getString("type").toUpperCase()) : null;
      option = new MoreOption(action, requiresAuth, type);
      // optString keeps the empty default when analytic_value is missing.
      option.setAnalyticValue(object.optString("analytic_value", ""));
      if (object.has("button_label_id")) {
        option.setButtonLabel(resolveString(context, object.getString("button_label_id")));
      }
      if (object.has("title_id")) {
        option.setTitle(resolveString(context, object.getString("title_id")));
      }
      if (object.has("image_id")) {
        option.setImageResId(resolveDrawableId(context, object.getString("image_id")));
      }
      if (object.has("locations")) {
        JSONArray locs = object.getJSONArray("locations");
        String[] locations = new String[locs.length()];
        for (int i = 0; i < locations.length; i++) {
          locations[i] = locs.getString(i);
        }
        option.setLocations(locations);
      }
    } catch (JSONException e) {
      // A failure after construction returns the option with the fields set so far; one before it
      // returns null.
      Logger.debug(String.format("Could not configure More option %s", e.getMessage()));
    }
    return option;
  }

  public static int resolveDrawableId(Context context, String imageName) {
    int imageResId = -1;
    try {
      // getIdentifier reports a missing drawable as 0 rather than throwing, so -1 is returned only
      // when the lookup itself throws.
      imageResId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    } catch (Resources.NotFoundException e) {
      Logger.debug(String.format("Resource not found: %s", e.getMessage()));
    }
    return imageResId;
  }

  public static String resolveString(Context context, String stringName) {
    String string = stringName;
    try {
      int stringResId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
      // A missing name gives id 0, whose getString throws NotFoundException, so the key itself is
      // returned; label_x with no such string becomes the text label_x.
      string = context.getResources().getString(stringResId);
    } catch (Resources.NotFoundException e) {
      Logger.debug(String.format("Resource not found: %s", e.getMessage()));
    }
    return string;
  }

  /**
   * Accepts and discards the id, so image_id in the JSON has no effect on the option.
   */
  public void setImageResId(int imageResId) {
    // the image is not kept
  }

  @Override
  public String[] getLocations() {
    // Filled lazily with one empty string so the deep-link matcher and toString never see null.
    if (locations == null) {
      locations = new String[]{""};
    }
    return locations;
  }

  public void setLocations(String[] locations) {
    this.locations = locations;
  }

  public LinkType getLinkType() {
    return linkType;
  }

  public String getAction() {
    return action;
  }

  public String getButtonLabel() {
    return buttonLabel;
  }

  public void setButtonLabel(String buttonLabel) {
    this.buttonLabel = buttonLabel;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public boolean requiresAuth() {
    return requiresAuth;
  }

  public String getAnalyticValue() {
    return analyticValue;
  }

  public void setAnalyticValue(String analyticValue) {
    this.analyticValue = analyticValue;
  }

  /* This type must be set to either WEB type or LOCAL but not both. */
  public enum LinkType {
    WEB, LOCAL
  }

  @Override
  public String toString() {
    // Multi-line dump with one location per line; calling it fills locations if they were null.
    StringBuilder builder = new StringBuilder();
    builder
        .append("MoreOption")
        .append("\nLink: ").append(getLinkType())
        .append("\nAction: ").append(getAction())
        .append("\nTitle: ").append(getTitle())
        .append("\nButton label: ").append(getButtonLabel())
        .append("\nLocations: \n");

    for (String location : getLocations()) {
      builder
          .append(location).append("\n");
    }

    return builder.toString();
  }
}
