/*
 * Accepts only a two-element int array whose entries are both at least 1, and otherwise reports
 * ERROR_BIRTHDAY_EMPTY.
 */
package app.validator;

import static agi.client.validator.ValidationError.ERROR_BIRTHDAY_EMPTY;
import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

public class BirthdayValidator extends Validator<int[]> {

  @Override
  public ValidationError validate(int[] value) {
    // For example, {3, 12} passes, while {0, 12} or a three-element array fails.
    if (value.length != 2) {
      return ERROR_BIRTHDAY_EMPTY;
    }
    if (value[0] < 1 || value[1] < 1) {
      return ERROR_BIRTHDAY_EMPTY;
    }

    return NO_ERROR;
  }
}
