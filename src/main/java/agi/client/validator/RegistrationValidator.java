/*
 * Checks a registration form's user data by packing each value into a map keyed by field and
 * running the base class's per-field loop over it. validateRegistrationFields reads the user and
 * the password strings, sets this instance's strict flag from the user's unicode-names setting,
 * then calls validate, which asks getValidators for one of two static maps chosen by that flag.
 * The two maps differ only in the first- and last-name validators. Only fields in the list given
 * to the constructor are checked, and errors come back in that list's order.
 */
package agi.client.validator;

import agi.client.types.User;

import app.validator.AlphanumericValidator;
import app.validator.BirthdayValidator;
import app.validator.EmailValidator;
import app.validator.PasswordMatchValidator;
import app.validator.PasswordValidator;
import app.validator.PatternValidator;
import app.validator.PostalCodeValidator;
import app.validator.Validator;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/**
 * Validates a User Accounts Registration Form
 *
 */
public class RegistrationValidator extends FormValidator<RegistrationValidator.Fields> {

    /**
     * Each constant keys the validator maps and may appear in the constructor's list;
     * DEFAULT_REQUIRED leaves out CONFIRM_PASSWORD, BIRTHDAY and ZIP_CODE, so a validator built
     * with it never checks the confirmation, birthday or zip code.
     */
    public static enum Fields {
        EMAIL,
        FIRST_NAME,
        LAST_NAME,
        PASSWORD,
        CONFIRM_PASSWORD,
        BIRTHDAY,
        ZIP_CODE;

        /**
         * The default required fields
         */
        public static final List<Fields> DEFAULT_REQUIRED
                = Arrays.asList(EMAIL, FIRST_NAME, LAST_NAME, PASSWORD);

        /**
         * All fields.
         */
        public static final List<Fields> ALL = Arrays.asList(values());
    }

    /**
     * Validators used when the user has unicode names; names are not
     * checked against the ASCII pattern.
     */
    public static EnumMap<RegistrationValidator.Fields, Validator> strictValidators =
            new EnumMap<RegistrationValidator.Fields, Validator>(RegistrationValidator.Fields.class) {{
                put(RegistrationValidator.Fields.EMAIL, new EmailValidator());
                put(RegistrationValidator.Fields.FIRST_NAME, new AlphanumericValidator());
                put(RegistrationValidator.Fields.LAST_NAME, new AlphanumericValidator());
                put(RegistrationValidator.Fields.PASSWORD, new PasswordValidator());
                put(RegistrationValidator.Fields.CONFIRM_PASSWORD, new PasswordMatchValidator());
                put(RegistrationValidator.Fields.BIRTHDAY, new BirthdayValidator());
                put(RegistrationValidator.Fields.ZIP_CODE, new PostalCodeValidator());
            }};

    /**
     * Maps each field to its associated Validator handling function.
     */
    public static EnumMap<RegistrationValidator.Fields, Validator> defaultValidators =
            new EnumMap<RegistrationValidator.Fields, Validator>(RegistrationValidator.Fields.class) {{
                put(RegistrationValidator.Fields.EMAIL, new EmailValidator());
                // The pattern matches only when the whole input is ASCII, the empty string
                // included; a name such as "Zoë" fails and yields the first-name error given here.
                put(RegistrationValidator.Fields.FIRST_NAME, new PatternValidator("\\A\\p{ASCII}*\\z", ValidationError.ERROR_INVALID_CHARACTER_FIRST_NAME));
                put(RegistrationValidator.Fields.LAST_NAME, new PatternValidator("\\A\\p{ASCII}*\\z", ValidationError.ERROR_INVALID_CHARACTER_LAST_NAME));
                put(RegistrationValidator.Fields.PASSWORD, new PasswordValidator());
                put(RegistrationValidator.Fields.CONFIRM_PASSWORD, new PasswordMatchValidator());
                put(RegistrationValidator.Fields.BIRTHDAY, new BirthdayValidator());
                put(RegistrationValidator.Fields.ZIP_CODE, new PostalCodeValidator());
            }};

    /**
     * Written by validateRegistrationFields before each validate call and read by getValidators;
     * true selects strictValidators, false defaultValidators.
     */
    public Boolean strict = false;

    /**
     * Constructs a new RegistrationForm Validator
     *
     * @param fields  List of enum fields
     */
    public RegistrationValidator(final List<RegistrationValidator.Fields> fields) {
        super(fields);
    }

    @Override
    public EnumMap<RegistrationValidator.Fields, Validator> getValidators() {
        // Runs inside validate, so the flag must already hold the current user's setting by the
        // time validate starts.
        return this.strict ? strictValidators : defaultValidators;
    }


    /**
     * Passes the password as its own confirmation, so the CONFIRM_PASSWORD entry becomes {p, p}.
     */
    public List<ValidationError> validateRegistration(final User pUser, final String pPassword) {
        return this.validateRegistrationFields(pUser, pPassword, pPassword);
    }

    public List<ValidationError> validateRegistrationFields(final User pUser, String pPassword, String pConfirmPassword) {
        final EnumMap<RegistrationValidator.Fields, Object> fieldToValue
                = new EnumMap<RegistrationValidator.Fields, Object>(RegistrationValidator.Fields.class);

        fieldToValue.put(RegistrationValidator.Fields.EMAIL, pUser.getEmail());
        fieldToValue.put(RegistrationValidator.Fields.FIRST_NAME, pUser.getFirstName());
        fieldToValue.put(RegistrationValidator.Fields.LAST_NAME, pUser.getLastName());
        fieldToValue.put(RegistrationValidator.Fields.PASSWORD, pPassword);
        // The match validator receives both strings in one array, the password first.
        fieldToValue.put(RegistrationValidator.Fields.CONFIRM_PASSWORD, new String[]{pPassword, pConfirmPassword});

        // Birthday and zip are read only when requested, so getBillingAddress is not called unless
        // ZIP_CODE is in the field list.
        if(this.fields.contains(RegistrationValidator.Fields.BIRTHDAY)) {
            // Packed as {month, day}; a March 7 birthday becomes {3, 7}.
            fieldToValue.put(RegistrationValidator.Fields.BIRTHDAY, new int[] {pUser.getBirthMonth(), pUser.getBirthDay()});
        }

        if(this.fields.contains(RegistrationValidator.Fields.ZIP_CODE)) {
            fieldToValue.put(RegistrationValidator.Fields.ZIP_CODE, pUser.getBillingAddress().getZip());
        }

        // Must come before validate, because getValidators reads this flag during that call.
        strict = pUser.getUnicodeNames();

        return this.validate(fieldToValue);
    }
}
