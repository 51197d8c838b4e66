/*
 * Base type for validators, each mapping a value of type T to a ValidationError.
 */
package app.validator;

import agi.client.validator.ValidationError;

public abstract class Validator<T> {
  public abstract ValidationError validate(T value);
}
