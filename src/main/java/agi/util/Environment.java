package agi.util;

import android.content.SharedPreferences;

/***
 * Define the possible environments.
 */
public enum Environment {

  /**
   * Signifies the Production Environment
   */
  PROD,

  /**
   * Represents can't-fail production.
   */
  GOLD,

  /**
   * Signifies the Staging Environment
   */
  STAGE,

  /**
   * Signifies the Work Environment
   */
  WORK,

  /**
   * Signifies the Development Environment
   */
  DEV;

  /**
   * A process-wide cache; getCurrent reads preferences only while this is null.
   */
  public static Environment current = null;

  /**
   * Sets the current environment and stores it in the given preferences.
   *
   * @param sharedPreferences   The shared preferences in which to store the value.
   */
  public void makeCurrent(SharedPreferences sharedPreferences) {
    SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
    // Stored lower-case and upper-cased on read, so "stage" maps back to STAGE.
    sharedPrefEditor.putString("agi.env", name().toLowerCase());
    // apply writes asynchronously. current is set at once, so getCurrent does not wait for the
    // write.
    sharedPrefEditor.apply();
    current = this;
  }

  /**
   * Returns the current environment based on the given preferences.
   *
   * @param sharedPreferences to retrieve the current environment from.
   * @return The current environment.
   */
  public static Environment getCurrent(SharedPreferences sharedPreferences) {
    if (current == null) {
      // Defaults to "PROD" when nothing is stored. A stored name that matches no constant makes
      // valueOf throw IllegalArgumentException.
      current = Environment.valueOf(sharedPreferences.getString("agi.env", "PROD").toUpperCase());
    }
    return current;
  }

  /**
   * Clears the current environment so that it is re-loaded next time it is requested.
   */
  public static void clearCurrent() {
    // The next getCurrent call reads the preferences again.
    current = null;
  }

  /**
   * @return Whether or not the environment is the development environment.
   */
  public boolean isDev() {
    return this == DEV;
  }

  /**
   * @return Whether or not the environment is the staging environment.
   */
  public boolean isStage() {
    return this == STAGE;
  }

  /**
   * @return Whether or not the environment is the production environment.
   */
  public boolean isProd() {
    return this == PROD;
  }

  /**
   * @return Whether or not the environment is the work environment.
   */
  public boolean isWork() {
    return this == WORK;
  }

  /**
   * @return Whether or not the environment is production or gold.
   */
  public boolean isProductionLike() {
    // GOLD counts as production-like even though isProd is false for it.
    return isProd() || isGold();
  }

  /**
   * @return Whether or not the environment is production with a goal of can't-fail.
   */
  public boolean isGold() {
    return this == GOLD;
  }

}
