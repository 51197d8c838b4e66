/*
 * Adds a minimum length on top of the alphanumeric check. The inherited empty-field error wins
 * first; then strings shorter than minLength get error2.
 */
package app.validator;

import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

public class MinLengthValidator extends AlphanumericValidator {
  public final int minLength;
  public final ValidationError error2;

  public MinLengthValidator(int minLength, ValidationError error) {
    // The implicit super() call leaves the inherited error at ERROR_FIELDS_EMPTY.
    this.minLength = minLength;
    this.error2 = error;
  }

  @Override
  public ValidationError validate(String value) {
    final ValidationError superError = super.validate(value);
    if (superError != NO_ERROR) {
      return superError;
    }
    // Length counts every character, not just alphanumerics. With minLength 5, "12 4" is rejected
    // and "12 45" passes.
    if (value.length() < minLength) {
      return error2;
    }
    return NO_ERROR;
  }
}
