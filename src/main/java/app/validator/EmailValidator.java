/*
 * Checks an email in stages: the inherited alphanumeric and pattern checks run first, and only if
 * both pass does InputUtils.isValidEmail decide. Every failure maps to ERROR_INVALID_EMAIL except
 * an inherited empty-field error.
 */
package app.validator;

import static agi.client.validator.ValidationError.ERROR_INVALID_EMAIL;
import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

import app.util.InputUtils;

public class EmailValidator extends PatternValidator {
  public EmailValidator() {
    // (.*?) matches any string without a line terminator, so most input reaches the isValidEmail
    // check.
    super("(.*?)", ERROR_INVALID_EMAIL);
  }

  @Override
  public ValidationError validate(String value) {
    ValidationError result = super.validate(value);
    if (result != NO_ERROR) return result;
    if (!InputUtils.isValidEmail(value)) {
      result = ERROR_INVALID_EMAIL;
    }
    return result;
  }
}
