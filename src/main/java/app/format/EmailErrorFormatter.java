/*
 * Checks a typed e-mail recipient with InputUtils.isValidEmail and maps the answer to NO_ERROR or
 * ERROR_INVALID.
 */
package app.format;

import agi.client.validator.ValidationError;

import app.util.InputUtils;

/**
 * An e-mail recipient must be an e-mail address.
 */
public class EmailErrorFormatter implements ErrorFormatter {
    @Override
    public ValidationError format(String recipient) {
        return InputUtils.isValidEmail(recipient) ? ValidationError.NO_ERROR : ValidationError.ERROR_INVALID;
    }
}
