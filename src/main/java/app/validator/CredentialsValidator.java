/*
 * Checks a sign-in pair in a fixed order and stops at the first failure, so validate returns one
 * error at most.
 */
package app.validator;

import static agi.client.validator.ValidationError.ERROR_FIELDS_EMPTY;
import static agi.client.validator.ValidationError.NO_ERROR;

import agi.client.validator.ValidationError;

import android.text.TextUtils;

/**
 * Checks sign-in credentials given as {email, password}: a well-formed address (an empty one gives
 * ERROR_FIELDS_EMPTY), then a password that is filled in.
 */
public class CredentialsValidator extends Validator<String[]> {
  @Override
  public ValidationError validate(String[] credentials) {
    // Index 0 must hold the email and index 1 the password; the password is looked at only once
    // the email has passed.
    ValidationError error = new EmailValidator().validate(credentials[0]);
    if (error != NO_ERROR) return error;
    return TextUtils.isEmpty(credentials[1]) ? ERROR_FIELDS_EMPTY : NO_ERROR;
  }
}
