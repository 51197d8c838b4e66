/*
 * Builds a User with fixed names and a fixed birth date, varying only the email and the zip. It
 * then runs all registration checks on that user with a password and a confirmation, and the
 * validator returns a list of errors.
 */
package agi.client.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.client.types.User;

import java.util.Arrays;
import java.util.List;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The registration form's rules, as the register screens run them. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class RegistrationValidatorTest {

    private static User user(String email, String zip) {
        User user = new User();
        user.setEmail(email);
        user.setFirstName("Ada");
        user.setLastName("Lovelace");
        user.setBirthDate(12, 10);
        user.getBillingAddress().setZip(zip);
        return user;
    }

    private static List<ValidationError> check(User user, String password, String confirmation) {
        return new RegistrationValidator(RegistrationValidator.Fields.ALL)
                .validateRegistrationFields(user, password, confirmation);
    }

    @Test
    public void aCompleteFormPasses() {
        // Passing means every entry is NO_ERROR, so an empty list passes as well.
        for (ValidationError error : check(user("ada@example.com", "12345"), "secret1", "secret1")) {
            assertEquals(ValidationError.NO_ERROR, error);
        }
    }

    @Test
    public void eachBadFieldReportsItsError() {
        // Three fields fail at once, including a three-digit zip; containsAll checks that all
        // three are reported but fixes neither their order nor rules out other entries.
        List<ValidationError> errors = check(user("ada.example.com", "123"), "secret1", "secret2");

        assertTrue(errors.containsAll(Arrays.asList(ValidationError.ERROR_INVALID_EMAIL,
                ValidationError.ERROR_PASSWORDS_DO_NOT_MATCH, ValidationError.ERROR_INVALID_POSTAL_CODE)));
    }
}
