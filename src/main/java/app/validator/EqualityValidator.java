/*
 * Reports the configured error unless every element equals the first, compared with equals. A null
 * matches only another null.
 */
package app.validator;

import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

public class EqualityValidator extends Validator<Object[]> {
  public final ValidationError error;

  public EqualityValidator(ValidationError error) {
    this.error = error;
  }

  @Override
  public ValidationError validate(Object[] value) {
    int len = value.length;
    // Fewer than two values always pass.
    if (len < 2) return NO_ERROR;
    int i;
    // For example, {"a", "a", null} fails at index 2, while {null, null} passes.
    Object firstElement = value[0];
    if (firstElement == null) {
      for (i = 1; i < len; i++) {
        if (value[i] != null) return error;
      }
    } else {
      for (i = 1; i < len; i++) {
        if (!firstElement.equals(value[i])) return error;
      }
    }
    return NO_ERROR;
  }
}
