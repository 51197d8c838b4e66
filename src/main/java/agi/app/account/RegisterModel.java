/*
 * Validates a registration form and, when it passes, registers the user through ApiClient. The
 * form is copied into a new User and checked by RegistrationValidator against the default required
 * fields. The User is then either sent on or answered with an ERROR_VALIDATION event holding the
 * returned errors. The client callback publishes DID_REGISTER with the returned user or
 * ERROR_REGISTRATION with the server message, each followed by READY.
 */
package agi.app.account;

import agi.client.types.User;
import agi.client.validator.RegistrationValidator;
import agi.client.validator.ValidationError;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;

import app.account.AccountEvent;
import app.account.RegisterFormData;
import app.viewmodel.LiveDataViewModel;

import app.model.AddressInfo;

import app.client.ApiClient;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RegisterModel extends LiveDataViewModel<AccountEvent> {
    @NonNull
    public final ApiClient client;
    @NonNull
    public final Resources resources;

    public RegisterModel(@NonNull ApiClient client, @NonNull Resources resources,
            @NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        this.client = client;
        this.resources = resources;
    }

    public final void validateAndRegister(@NonNull RegisterFormData form) {
        User user = new User(resources);
        user.setEmail(form.getEmail());
        user.setFirstName(form.getFirstName());
        user.setLastName(form.getLastName());
        // An empty country leaves the billing address unset; any non-empty value creates an
        // AddressInfo whose country is set to it.
        if (form.getCountry().length() > 0) {
            AddressInfo address = new AddressInfo();
            user.setBillingAddress(address);
            user.getBillingAddress().setCountry(form.getCountry());
        }

        // Copied into a new list so that the validator gets its own list, not the shared default.
        List<RegistrationValidator.Fields> required = new ArrayList<>(RegistrationValidator.Fields.DEFAULT_REQUIRED);
        List<ValidationError> errors = new RegistrationValidator(required)
                .validateRegistration(user, form.getPassword());
        // Only an empty error list reaches the network. Two failing fields, for example, publish
        // one ERROR_VALIDATION event carrying both errors.
        if (errors.size() == 0) {
            performRegistration(user, form);
        } else {
            publish(new AccountEvent(Action.ERROR_VALIDATION, errors));
        }
    }

    // Publishes the event, then resets the observed state to READY.
    @Override
    public void publish(@NonNull AccountEvent event) {
        super.publish(event);
        getData().setValue(new AccountEvent(Action.READY));
    }

    /**
     * Skips validation when called directly; the password comes from the form, not from the User.
     */
    public final void performRegistration(@NonNull User user, @NonNull RegisterFormData form) {
        client.register(user, form.getPassword(), form.hasPermissions(),
                new ApiClient.Callback<User>() {
                    @Override
                    public void onSuccess(@Nullable User result) {
                        publish(new AccountEvent(Action.DID_REGISTER, CollectionsKt.emptyList(),
                                null, result, null, 20, null));
                    }

                    @Override
                    public void onError(int status, @NonNull String type,
                            @NonNull String message) {
                        publish(new AccountEvent(Action.ERROR_REGISTRATION, CollectionsKt.emptyList(),
                                message, null, null, 24, null));
                    }
                });
    }
}
