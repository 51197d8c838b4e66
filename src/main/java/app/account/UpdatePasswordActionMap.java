/*
 * Holds two ordinal-indexed int tables: four Action constants, from ERROR_PASSWORD_EXPIRED to
 * ERROR_VALIDATION, get 1 to 4, and ten ValidationError constants get 1 to 10, so code can branch
 * on an int looked up by a constant's ordinal.
 */
package app.account;

import agi.app.account.Action;
import agi.client.validator.ValidationError;

// Ordinal lookup tables for switches over Action and ValidationError.
public final class UpdatePasswordActionMap {
    public static final int[] $SwitchMap$agi$app$account$Action = new int[Action.values().length];
    public static final int[] $SwitchMap$agi$client$validator$ValidationError;

    static {
        // ERROR_PASSWORD_EXPIRED is 1 here but 2 in SignInActionMap, so these numbers cannot be
        // compared across tables.
        $SwitchMap$agi$app$account$Action[Action.ERROR_PASSWORD_EXPIRED.ordinal()] = 1;
        $SwitchMap$agi$app$account$Action[Action.WILL_UPDATE_PASSWORD.ordinal()] = 2;
        $SwitchMap$agi$app$account$Action[Action.DID_UPDATE_PASSWORD.ordinal()] = 3;
        $SwitchMap$agi$app$account$Action[Action.ERROR_VALIDATION.ordinal()] = 4;
        // Created in the static block after the Action table and sized from values(), so every
        // ValidationError has a slot and unlisted ones stay 0.
        $SwitchMap$agi$client$validator$ValidationError = new int[ValidationError.values().length];
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_FIELDS_EMPTY.ordinal()] = 1;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_PASSWORD_EMPTY.ordinal()] = 2;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_PASSWORDS_DO_NOT_MATCH.ordinal()] = 3;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_PASSWORD_OR_EMAIL.ordinal()] = 4;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_ILLEGAL_PASSWORD.ordinal()] = 5;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_PASSWORD_INVALID_LENGTH.ordinal()] = 6;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_PASSWORD_CONFIRMATION_INVALID_LENGTH.ordinal()] = 7;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_NEW_PASSWORD_IS_SAME_AS_OLD.ordinal()] = 8;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_WRONG_PASSWORD.ordinal()] = 9;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID.ordinal()] = 10;
    }
}
