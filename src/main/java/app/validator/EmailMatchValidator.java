/*
 * Equality check that reports ERROR_EMAILS_DO_NOT_MATCH when the given values differ.
 */
package app.validator;

import agi.client.validator.ValidationError;

public class EmailMatchValidator extends EqualityValidator {
  public EmailMatchValidator() {
    super(ValidationError.ERROR_EMAILS_DO_NOT_MATCH);
  }
}
