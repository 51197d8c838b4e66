/*
 * Declares the per-delivery-method check that turns one recipient string into a ValidationError.
 */
package app.format;

import agi.client.validator.ValidationError;

/**
 * A delivery method's check of one typed recipient address: the error it makes, or NO_ERROR.
 */
public interface ErrorFormatter {
    ValidationError format(String recipient);
}
