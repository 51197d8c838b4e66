package app.delivery;

import agi.client.types.User;
import agi.client.validator.ValidationError;

import android.content.Context;

import app.format.ErrorFormatter;

import java.util.List;

/**
 * Supplies the help text, error formatter and error messages for a delivery screen.
 */
public interface ValidationMessages {
    String getHelpText();

    @Deprecated
    String formatUserError(Context context, User error);

    /**
     * Builds an error message from given list of validation errors.
     */
    String buildErrorMessage(Context context, List<ValidationError> errors);

    ErrorFormatter getErrorFormatter();
}
