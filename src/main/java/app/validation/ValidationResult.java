/*
 * Lets callers read the outcome of any form check the same way, whatever class ran it.
 */
package app.validation;

import agi.client.validator.ValidationError;

import java.util.List;

/**
 * The outcome of checking a form: valid when no error was found.
 */
public interface ValidationResult {
    boolean isValid();

    List<ValidationError> getErrors();
}
