/*
 * Runs the alphanumeric check first, then requires the whole string to match the compiled regex,
 * returning error3 on a mismatch.
 */
package app.validator;

import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

import java.util.regex.Pattern;

public class PatternValidator extends AlphanumericValidator {
  public final ValidationError error3;
  public final Pattern pattern;

  public PatternValidator(String pattern, ValidationError error) {
    // The regex is compiled once per validator, and an invalid pattern throws
    // PatternSyntaxException at construction.
    this.pattern = Pattern.compile(pattern);
    this.error3 = error;
  }

  @Override
  public ValidationError validate(String value) {
    ValidationError superError = super.validate(value);
    if (superError != NO_ERROR) return superError;
    // matches requires the entire value to fit the pattern; a matching substring is not enough.
    if (value == null || !pattern.matcher(value).matches()) {
      return error3;
    }
    return NO_ERROR;
  }
}
