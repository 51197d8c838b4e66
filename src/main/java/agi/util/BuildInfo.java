package agi.util;

import android.content.Context;

import app.util2.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * The build information for the current build.
 */

public class BuildInfo {

  /**
   * Represents the possible build modes the application can have.
   */

  public enum BuildMode {

    /**
     * Represents a debug build.
     */

    DEBUG,

    /**
     * Represents a QA build.
     */

    QA,

    /**
     * Represents a release build.
     */

    RELEASE
  }

  /**
   * Created lazily by getInstance; it is only replaced while still null.
   */
  public static BuildInfo instance;

  /**
   * The build properties representing the application information.
   */

  public static Properties properties;

  /**
   * Each construction replaces the shared properties, which all static lookups read.
   */
  public BuildInfo(Context context) {
    properties = new Properties();
    try {
      properties.load(context.getAssets().open("build.properties"));
    }
    catch (IOException e) {
      // If the file is missing, properties stays empty and every lookup returns its default.
      Logger.error("assets/build.properties file not found");
    }
  }

  /**
   * Retrieves the current build mode for the application.
   *
   * @return the build mode, or null if not set or not valid.
   */

  public static BuildMode getBuildMode(Context applicationContext) {
    getInstance(applicationContext);
    String buildModeString = getBuildInfoOrDefault(applicationContext, DebugInfo.Info.BUILDER_BUILD_MODE, "");
    try {
      // Upper-casing lets a stored "debug" match DEBUG. A missing or unknown value is logged and
      // null is returned.
      return BuildMode.valueOf(buildModeString.toUpperCase(Locale.ROOT));
    }
    catch (IllegalArgumentException e) {
      Logger.error(String.format("%s is not a valid build mode.", buildModeString));
    }
    return null;
  }

  /**
   * Retrieves build-related {@link agi.util.DebugInfo.Info} keys giving information about the application on which
   * this build was created.
   *
   * @param context the application to retrieve build info for.
   * @return information about a particular property, or null if not set.
   */

  public static String getBuildInfo(Context context, DebugInfo.Info key) {
    return getBuildInfoOrDefault(context, key, null);
  }

  /**
   * Retrieves build-related {@link agi.util.DebugInfo.Info} keys giving information about the application on which
   * this build was created.
   *
   * @param context the application to retrieve build info for.
   * @return information about a particular property, or the default value if not set.
   */

  public static String getBuildInfoOrDefault(Context context, DebugInfo.Info key, String defaultValue) {
    getInstance(context);
    // Keys are lower-cased enum names, so BUILDER_BUILD_MODE is read from "builder_build_mode".
    return properties.getProperty(key.name().toLowerCase(Locale.ROOT), defaultValue);
  }

  public static BuildInfo getInstance(Context context) {
    if (instance == null) {
      instance = new BuildInfo(context);
    }
    return instance;
  }


}
