/*
 * Returns the configured error, ERROR_FIELDS_EMPTY by default, for null strings and for strings
 * containing no ASCII letter or digit.
 */
package app.validator;

import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

import android.text.TextUtils;

public class AlphanumericValidator extends Validator<String> {
  public final ValidationError error;

  public AlphanumericValidator() {
    this(ValidationError.ERROR_FIELDS_EMPTY);
  }

  public AlphanumericValidator(ValidationError error) {
    this.error = error;
  }

  @Override public ValidationError validate(String value) {
    // Non-alphanumerics are stripped first, so "  -!" becomes empty and fails, while " a-" keeps
    // "a" and passes.
    if (value == null || TextUtils.isEmpty(value.replaceAll("[^A-Za-z0-9]", "").trim()))
      return error;
    return NO_ERROR;
  }
}
