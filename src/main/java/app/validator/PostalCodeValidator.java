/*
 * Requires at least one letter or digit and a total length of at least five characters.
 */
package app.validator;

import agi.client.validator.ValidationError;

public class PostalCodeValidator extends MinLengthValidator {
  public PostalCodeValidator() {
    super(5, ValidationError.ERROR_INVALID_POSTAL_CODE);
  }
}
