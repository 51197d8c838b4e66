/*
 * Carries the outcome of one account operation: an Action plus any validation errors, a message,
 * the user and a permission value. Events compare by value across all five fields. The
 * seven-argument constructor fills in defaulted arguments before the main constructor runs its
 * null checks, so the short constructors can pass null for errors and message without failing.
 * Only action, errors and message must be non-null; user and permission may stay null.
 */
package app.account;

import agi.app.account.Action;
import agi.client.types.User;
import agi.client.validator.ValidationError;

import app.model.HashableBase;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

public final class AccountEvent {

    public final Action action;

    public final List<ValidationError> errors;

    public final String message;

    public final User user;

    public final HashableBase permission;

    /**
     * Rejects a null action, errors or message with an exception; the errors list is kept as
     * given, not copied.
     */
    public AccountEvent(Action action, List<? extends ValidationError> errors,
                        String message, User user, HashableBase permission) {
        super();

        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(errors, "errors");
        Intrinsics.checkNotNullParameter(message, "message");

        this.action = action;
        this.errors = (List<ValidationError>) errors;
        this.message = message;
        this.user = user;
        this.permission = permission;
    }

    public final Action getAction() {
        return this.action;
    }

    /**
     * Returns null rather than throwing when there are no errors.
     */
    public final ValidationError getFirstError() {
        return this.errors.isEmpty() ? null : this.errors.get(0);
    }

    public final List<ValidationError> getErrors() {
        return this.errors;
    }

    public final String getMessage() {
        return this.message;
    }

    public final User getUser() {
        return this.user;
    }

    /**
     * Mask 30 sets bits 2, 4, 8 and 16, so errors becomes an empty list, message becomes "" and
     * user and permission become null.
     */
    public AccountEvent(Action action) {
        this(action, null, null, null, null, 30, null);
    }

    /**
     * Mask 28 sets bits 4, 8 and 16, keeping the given errors while message becomes "" and user
     * and permission become null.
     */
    public AccountEvent(Action action, List<? extends ValidationError> errors) {
        this(action, errors, null, null, null, 28, null);
    }

    // arguments whose bit is set in defaults are replaced with their default values
    public AccountEvent(Action action, List errors, String message, User user, HashableBase permission,
                        int defaults, DefaultConstructorMarker marker) {
        // Each bit picks one argument to replace: 2 errors, 4 message, 8 user, 16 permission;
        // action has no bit and is always taken as passed.
        this(action, (defaults & 2) != 0 ? CollectionsKt.emptyList() : errors, (defaults & 4) != 0 ? "" : message,
                (defaults & 8) != 0 ? null : user, (defaults & 0x10) != 0 ? null : permission);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AccountEvent) {
                AccountEvent event = (AccountEvent) other;
                if (Intrinsics.areEqual(action, event.action) && Intrinsics.areEqual(errors, event.errors)
                        && Intrinsics.areEqual(message, event.message) && Intrinsics.areEqual(user, event.user)
                        && Intrinsics.areEqual(permission, event.permission)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order as
        // ((((action*31+errors)*31+message)*31+user)*31+permission), with null counting as 0 and
        // int overflow wrapping silently.
        int result = (action != null ? action.hashCode() : 0) * 31;
        result = (result + (errors != null ? errors.hashCode() : 0)) * 31;
        result = (result + (message != null ? message.hashCode() : 0)) * 31;
        result = (result + (user != null ? user.hashCode() : 0)) * 31;
        return result + (permission != null ? permission.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AccountEvent(action=" + action + ", errors=" + errors + ", message=" + message + ", user=" + user
                + ", permission=" + permission + ")";
    }
}
