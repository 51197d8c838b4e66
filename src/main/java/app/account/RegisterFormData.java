/*
 * Immutable value holding everything the registration form collects, including the email and
 * password confirmation entries and the consent checkbox. Equality, hash and string form cover all
 * eight fields, so two forms that differ only in a confirmation value are not equal.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents data from the register account fragment form
 */
public final class RegisterFormData {
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String emailConfirm;
    public final String country;
    public final String password;
    public final String passwordConfirm;
    public final boolean permissions;

    /**
     * All seven strings must be non-null, and the first null one fails with an exception; empty
     * strings are accepted. The boolean parameter is stored in the permissions field.
     */
    public RegisterFormData(String firstName, String lastName,
                            String email, String emailConfirm,
                            String country, String password,
                            String passwordConfirm, final boolean permission) {
        super();

        Intrinsics.checkNotNullParameter(firstName, "firstName");
        Intrinsics.checkNotNullParameter(lastName, "lastName");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(emailConfirm, "emailConfirm");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(passwordConfirm, "passwordConfirm");

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.emailConfirm = emailConfirm;
        this.country = country;
        this.password = password;
        this.passwordConfirm = passwordConfirm;
        this.permissions = permission;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getPassword() {
        return this.password;
    }

    public final boolean hasPermissions() {
        return this.permissions;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once; anything that is not a RegisterFormData, null
        // included, returns false.
        if (this != other) {
            if (other instanceof RegisterFormData) {
                RegisterFormData data = (RegisterFormData) other;
                // Strings compare by content, and the two permission flags must match exactly.
                if (Intrinsics.areEqual(firstName, data.firstName) && Intrinsics.areEqual(lastName, data.lastName)
                        && Intrinsics.areEqual(email, data.email) && Intrinsics.areEqual(emailConfirm, data.emailConfirm)
                        && Intrinsics.areEqual(country, data.country) && Intrinsics.areEqual(password, data.password)
                        && Intrinsics.areEqual(passwordConfirm, data.passwordConfirm) && permissions == data.permissions) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the seven strings in declaration order, multiplying by 31 after each, then adds 1
        // when permissions is true and 0 when false, so two forms equal in every string have
        // hashes exactly 1 apart. The null branches count as 0, but the constructor already
        // rejects null strings.
        int result = (firstName != null ? firstName.hashCode() : 0) * 31;
        result = (result + (lastName != null ? lastName.hashCode() : 0)) * 31;
        result = (result + (email != null ? email.hashCode() : 0)) * 31;
        result = (result + (emailConfirm != null ? emailConfirm.hashCode() : 0)) * 31;
        result = (result + (country != null ? country.hashCode() : 0)) * 31;
        result = (result + (password != null ? password.hashCode() : 0)) * 31;
        result = (result + (passwordConfirm != null ? passwordConfirm.hashCode() : 0)) * 31;
        return result + (permissions ? 1 : 0);
    }

    @Override
    public String toString() {
        return "RegisterFormData(firstName=" + firstName + ", lastName=" + lastName + ", email=" + email
                + ", emailConfirm=" + emailConfirm + ", country=" + country + ", password=" + password
                + ", passwordConfirm=" + passwordConfirm + ", permissions=" + permissions + ")";
    }
}
