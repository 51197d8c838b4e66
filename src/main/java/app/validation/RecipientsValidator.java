/*
 * Runs every check in the constructor, so an instance is a finished result: the errors list is
 * filled once, and isValid and getErrors only read it back through the ValidationResult interface.
 */
package app.validation;

import agi.client.validator.FormValidator;
import agi.client.validator.ValidationError;

import app.format.ErrorFormatter;

import java.util.List;

/**
 * Checks the recipients typed into a send form with the delivery method's formatter: no
 * recipient at all is ERROR_FIELDS_EMPTY, and each address the formatter rejects adds its error
 * (once).
 */
public class RecipientsValidator implements ValidationResult {
    public final List<ValidationError> errors = new FormValidator.ValidationErrorList();

    public RecipientsValidator(ErrorFormatter formatter, String[] recipients) {
        // A null array and a zero-length one are treated alike, and both return before the
        // formatter is ever called.
        if (recipients == null || recipients.length == 0) {
            errors.add(ValidationError.ERROR_FIELDS_EMPTY);
            return;
        }
        for (String recipient : recipients) {
            errors.add(formatter.format(recipient));
        }
    }

    @Override
    public boolean isValid() {
        return errors.isEmpty();
    }

    @Override
    public List<ValidationError> getErrors() {
        return errors;
    }
}
