/*
 * Checks a user profile edit by building a map from field keys to values and running the base
 * class's per-field loop over the fields given to the constructor. buildFieldMap fills the profile
 * entries from a user and sets this instance's strict flag; validateUser and validateEmailChange
 * start from that map, while validatePasswordChange fills only the two password entries and leaves
 * the flag as the last call set it. getValidators picks one of two static maps by that flag, and
 * the maps differ only in the first- and last-name validators. Any listed field absent from the
 * map reaches its validator as null.
 */
package agi.client.validator;

import agi.client.types.User;

import android.text.TextUtils;

import app.validator.AlphanumericValidator;
import app.validator.BirthdayValidator;
import app.validator.EmailMatchValidator;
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
 * Validates a Result to the UserProfileChange Form
 *
 */
public class UserUpdateValidator extends FormValidator<UserUpdateValidator.Fields> {
    /**
     * The groups below can be passed to the constructor to check one part of the form; with
     * PASSWORD_FIELDS, validatePasswordChange checks just the new password and then its match.
     */
    public static enum Fields {
        EMAIL,
        CONFIRM_EMAIL,
        FIRST_NAME,
        LAST_NAME,
        PASSWORD,
        CONFIRM_PASSWORD,
        BIRTHDAY,
        ZIP_CODE;

        /**
         * Grouped Fields by type to make validating subcategories easier.
         */
        public static final List<Fields> EMAIL_FIELDS
                = Arrays.asList(EMAIL, CONFIRM_EMAIL);
        public static final List<Fields> NAME_FIELDS
                = Arrays.asList(FIRST_NAME, LAST_NAME);
        public static final List<Fields> PASSWORD_FIELDS
                = Arrays.asList(PASSWORD, CONFIRM_PASSWORD);
    }

    /**
     * Static and shared by every instance, so a put into this map changes the checks of all
     * validators of this class.
     */
    public static EnumMap<Fields, Validator> strictValidators
            = new EnumMap<Fields, Validator>(Fields.class) {{
                // Returns ERROR_EMAIL_EMPTY for a null or zero-length string, so an empty address
                // gets its own error before the regular email check runs.
                put(Fields.EMAIL, new EmailValidator() {
                    @Override
                    public ValidationError validate(final String pRawString) {
                        if(TextUtils.isEmpty(pRawString))
                            return ValidationError.ERROR_EMAIL_EMPTY;

                        return super.validate(pRawString);
                    }
                });
                // Gets a two-string array, built in validateEmailChange as {current email, new
                // email}.
                put(Fields.CONFIRM_EMAIL, new EmailMatchValidator());
                put(Fields.FIRST_NAME, new AlphanumericValidator());
                put(Fields.LAST_NAME, new AlphanumericValidator());
                // As with EMAIL, null or "" yields ERROR_PASSWORD_EMPTY before the usual password
                // rules run.
                put(Fields.PASSWORD, new PasswordValidator() {
                    @Override
                    public ValidationError validate(final String pRawString) {
                        if(TextUtils.isEmpty(pRawString))
                            return ValidationError.ERROR_PASSWORD_EMPTY;

                        return super.validate(pRawString);
                    }
                });
                put(Fields.CONFIRM_PASSWORD, new PasswordMatchValidator());
                put(Fields.BIRTHDAY, new BirthdayValidator());
                put(Fields.ZIP_CODE, new PostalCodeValidator());
            }};

    public static EnumMap<Fields, Validator> defaultValidators
            = new EnumMap<Fields, Validator>(Fields.class) {{
                put(Fields.EMAIL, new EmailValidator() {
                    @Override
                    public ValidationError validate(final String pRawString) {
                        if(TextUtils.isEmpty(pRawString))
                            return ValidationError.ERROR_EMAIL_EMPTY;

                        return super.validate(pRawString);
                    }
                });
                put(Fields.CONFIRM_EMAIL, new EmailMatchValidator());
                // Accepts only input made wholly of ASCII characters, empty included; "José" fails
                // with the first-name error given here.
                put(Fields.FIRST_NAME, new PatternValidator("\\A\\p{ASCII}*\\z", ValidationError.ERROR_INVALID_CHARACTER_FIRST_NAME));
                put(Fields.LAST_NAME, new PatternValidator("\\A\\p{ASCII}*\\z", ValidationError.ERROR_INVALID_CHARACTER_LAST_NAME));
                put(Fields.PASSWORD, new PasswordValidator() {
                    @Override
                    public ValidationError validate(final String pRawString) {
                        if(TextUtils.isEmpty(pRawString))
                            return ValidationError.ERROR_PASSWORD_EMPTY;

                        return super.validate(pRawString);
                    }
                });
                put(Fields.CONFIRM_PASSWORD, new PasswordMatchValidator());
                put(Fields.BIRTHDAY, new BirthdayValidator());
                put(Fields.ZIP_CODE, new PostalCodeValidator());
            }};

    /**
     * Written by buildFieldMap and read by getValidators during validate; validatePasswordChange
     * never writes it, but both maps hold the same password validators, so its value does not
     * change that result.
     */
    public Boolean strict = false;

    public UserUpdateValidator(final List<Fields> fields) {
        super(fields);
    }

    @Override
    public EnumMap<Fields, Validator> getValidators() {
        return this.strict ? strictValidators : defaultValidators;
    }

    /**
     * Fills every entry except CONFIRM_EMAIL, PASSWORD and CONFIRM_PASSWORD; the birthday becomes
     * {month, day}, e.g. {3, 7}, and getBillingAddress is called whether or not ZIP_CODE is
     * listed.
     */
    public final EnumMap<Fields, Object> buildFieldMap(
            final User pUser) {
        final EnumMap<Fields, Object> fieldToValue = new EnumMap<Fields, Object>(Fields.class);
        fieldToValue.put(Fields.EMAIL, pUser.getEmail());
        fieldToValue.put(Fields.FIRST_NAME, pUser.getFirstName());
        fieldToValue.put(Fields.LAST_NAME, pUser.getLastName());
        fieldToValue.put(Fields.BIRTHDAY, new int[]{pUser.getBirthMonth(), pUser.getBirthDay()});
        fieldToValue.put(Fields.ZIP_CODE, pUser.getBillingAddress().getZip());

        // Callers rely on this side effect: the validate call that follows picks the map matching
        // this user.
        this.strict = pUser.getUnicodeNames();

        return fieldToValue;
    }

    /**
     * Checks the stored profile of the current user; CONFIRM_EMAIL and the password entries stay
     * unset, so if the field list names them their validators receive null.
     */
    public List<ValidationError> validateUser(final User pCurrentUser) {
        final EnumMap<Fields, Object> fieldToValue = this.buildFieldMap(pCurrentUser);

        fieldToValue.put(Fields.EMAIL, pCurrentUser.getEmail());
        fieldToValue.put(Fields.FIRST_NAME, pCurrentUser.getFirstName());
        fieldToValue.put(Fields.LAST_NAME, pCurrentUser.getLastName());
        fieldToValue.put(Fields.BIRTHDAY, new int[] {pCurrentUser.getBirthMonth(), pCurrentUser.getBirthDay()});
        fieldToValue.put(Fields.ZIP_CODE, pCurrentUser.getBillingAddress().getZip());

        strict = pCurrentUser.getUnicodeNames();

        return this.validate(fieldToValue);
    }

    /**
     * EMAIL still holds the current address; the new one is checked only through the CONFIRM_EMAIL
     * pair, current address first.
     */
    public List<ValidationError> validateEmailChange(final User pCurrentUser, final String pNewEmailAddress) {
        final EnumMap<Fields, Object> fieldToValue = this.buildFieldMap(pCurrentUser);
        final String[] emailConfirmations = new String[] {pCurrentUser.getEmail(), pNewEmailAddress};
        fieldToValue.put(Fields.CONFIRM_EMAIL, emailConfirmations);

        return this.validate(fieldToValue);
    }

    /**
     * Builds a fresh map instead of calling buildFieldMap, so no user is needed and every entry
     * other than the two password ones is null.
     */
    public List<ValidationError> validatePasswordChange(final String pNewPassword, final String pConfirmPassword) {
        final EnumMap<Fields, Object> fieldToValue = new EnumMap<Fields, Object>(Fields.class);
        fieldToValue.put(Fields.PASSWORD, pNewPassword);
        // Both strings go to the match validator together; "abc1" and "abc2" form {"abc1",
        // "abc2"}.
        fieldToValue.put(Fields.CONFIRM_PASSWORD, new String[] {pNewPassword, pConfirmPassword});

        return this.validate(fieldToValue);
    }
}
