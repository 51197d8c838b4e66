/*
 * Equality check that reports ERROR_PASSWORDS_DO_NOT_MATCH when the password entries are not all
 * equal.
 */
package app.validator;

import agi.client.validator.ValidationError;

public class PasswordMatchValidator extends EqualityValidator {
  public PasswordMatchValidator() {
    super(ValidationError.ERROR_PASSWORDS_DO_NOT_MATCH);
  }
}
