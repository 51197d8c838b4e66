/*
 * Holds two ordinal-indexed int tables: WILL_UPDATE_EMAIL, DID_UPDATE_EMAIL and ERROR_VALIDATION
 * get 1 to 3, and four email-related ValidationError constants get 1 to 4, so code can branch on
 * an int looked up by ordinal.
 */
package app.account;

import agi.app.account.Action;
import agi.client.validator.ValidationError;

// Ordinal lookup tables for switches over Action and ValidationError.
public final class UpdateEmailActionMap {
    public static final int[] $SwitchMap$agi$app$account$Action = new int[Action.values().length];
    public static final int[] $SwitchMap$agi$client$validator$ValidationError;

    static {
        $SwitchMap$agi$app$account$Action[Action.WILL_UPDATE_EMAIL.ordinal()] = 1;
        $SwitchMap$agi$app$account$Action[Action.DID_UPDATE_EMAIL.ordinal()] = 2;
        $SwitchMap$agi$app$account$Action[Action.ERROR_VALIDATION.ordinal()] = 3;
        // Both arrays are sized from values(), so every constant has a slot; the constants not
        // assigned here read as 0.
        $SwitchMap$agi$client$validator$ValidationError = new int[ValidationError.values().length];
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_EMAIL_EMPTY.ordinal()] = 1;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_EMAIL_ADDRESS_EXISTS.ordinal()] = 2;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_EMAILS_DO_NOT_MATCH.ordinal()] = 3;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_EMAIL.ordinal()] = 4;
    }
}
