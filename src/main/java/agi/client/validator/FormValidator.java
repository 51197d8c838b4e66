package agi.client.validator;

import app.validator.Validator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Validates a list of Fields and collects the ValidationErrors found.
 */
public abstract class FormValidator<T extends Enum<T>> {
    /**
     * Stores which fields should be validated
     */
    public final List<T> fields;

    /**
     * Validation Results.
     * List of all ValidationErrors found.
     */
    public static class ValidationErrorList extends ArrayList<ValidationError> {

        /**
         * Set once ERROR_FIELDS_EMPTY is added; every later add then returns false.
         */
        public boolean mImmutable;

        @Override
        public boolean add(ValidationError localValidation) {
            // NO_ERROR and repeats are dropped, so each error appears at most once and a fully
            // passing form yields an empty list.
            if(mImmutable || localValidation == ValidationError.NO_ERROR
                    ||  this.contains(localValidation))
                return false;
            else if(localValidation == ValidationError.ERROR_FIELDS_EMPTY) {
                // Empty fields replace all other errors and lock the list.
                this.clear();
                mImmutable = true;
            }

            return super.add(localValidation);
        }
    }

    /**
     * Creates a new validator
     *
     * @param fields                    List of enum fields required for Validation
     */
    public FormValidator(final List<T> fields) {
        this.fields = fields;
    }

    /**
     * Validates each field in the config
     * @param fieldToValue              Map of input value to the associated Field key.
     */
    public List<ValidationError> validate(final EnumMap<T, ?> fieldToValue) {
        // Must be a ValidationErrorList so the add rules above apply.
        final List<ValidationError> result = new ValidationErrorList();

        final EnumMap<T, Validator> validators = this.getValidators();

        // Evaluate each field.
        for (final T field : this.fields) {
            final Object value = fieldToValue.get(field);

            // Every entry in fields needs a validator here, or the next line throws a
            // NullPointerException.
            final Validator validator = validators.get(field);
            // The value is null when the map has no entry for this field.
            final ValidationError validationError = validator.validate(value);

            result.add(validationError);
        }

        // Errors come out in the order of fields, first occurrence kept.
        return result;
    }

    /**
     * Abstract Function used to retrieve the list of validators to execute for this
     * Validator.
     * @return                          Map of Field keys to validating functions.
     */
    public abstract EnumMap<T, Validator> getValidators();

}
