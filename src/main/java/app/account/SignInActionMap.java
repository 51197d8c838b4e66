/*
 * Holds two int tables indexed by enum ordinal: DID_SIGN_IN, ERROR_PASSWORD_EXPIRED,
 * ERROR_VALIDATION and ERROR_UNKNOWN get the numbers 1 to 4, and three ValidationError constants
 * get 1 to 3, so code can branch on an int looked up by a constant's ordinal.
 */
package app.account;

import agi.app.account.Action;
import agi.client.validator.ValidationError;

// Ordinal lookup tables for switches over Action and ValidationError.
public final class SignInActionMap {
    public static final int[] $SwitchMap$agi$app$account$Action = new int[Action.values().length];
    public static final int[] $SwitchMap$agi$client$validator$ValidationError;

    static {
        // Any Action not listed keeps the array default 0, a value none of the numbers 1 to 4 use.
        $SwitchMap$agi$app$account$Action[Action.DID_SIGN_IN.ordinal()] = 1;
        $SwitchMap$agi$app$account$Action[Action.ERROR_PASSWORD_EXPIRED.ordinal()] = 2;
        $SwitchMap$agi$app$account$Action[Action.ERROR_VALIDATION.ordinal()] = 3;
        $SwitchMap$agi$app$account$Action[Action.ERROR_UNKNOWN.ordinal()] = 4;
        $SwitchMap$agi$client$validator$ValidationError = new int[ValidationError.values().length];
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_WRONG_PASSWORD.ordinal()] = 1;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_PASSWORD_OR_EMAIL.ordinal()] = 2;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_EMAIL.ordinal()] = 3;
    }
}
