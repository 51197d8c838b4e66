/*
 * Accepts only a password that has at least one letter or digit and consists entirely of ASCII
 * characters.
 */
package app.validator;

import static agi.client.validator.ValidationError.ERROR_ILLEGAL_PASSWORD;

public class PasswordValidator extends PatternValidator {
  public PasswordValidator() {
    super("\\A\\p{ASCII}*\\z", ERROR_ILLEGAL_PASSWORD);
  }
}
