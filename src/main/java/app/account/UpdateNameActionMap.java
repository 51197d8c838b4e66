/*
 * Holds two ordinal-indexed int tables: WILL_UPDATE_NAME, DID_UPDATE_NAME and ERROR_VALIDATION get
 * 1 to 3, and five name-related ValidationError constants get 1 to 5, so code can branch on an int
 * looked up by a constant's ordinal.
 */
package app.account;

import agi.app.account.Action;
import agi.client.validator.ValidationError;

// Ordinal lookup tables for switches over Action and ValidationError.
public final class UpdateNameActionMap {
    public static final int[] $SwitchMap$agi$app$account$Action = new int[Action.values().length];
    public static final int[] $SwitchMap$agi$client$validator$ValidationError;

    static {
        $SwitchMap$agi$app$account$Action[Action.WILL_UPDATE_NAME.ordinal()] = 1;
        $SwitchMap$agi$app$account$Action[Action.DID_UPDATE_NAME.ordinal()] = 2;
        $SwitchMap$agi$app$account$Action[Action.ERROR_VALIDATION.ordinal()] = 3;
        $SwitchMap$agi$client$validator$ValidationError = new int[ValidationError.values().length];
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_CHARACTER_NAME.ordinal()] = 1;
        // ERROR_INVALID is 2 here but 10 in UpdatePasswordActionMap; each table numbers its own
        // constants, so a number only has meaning with the table it came from.
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID.ordinal()] = 2;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_NAME_EMPTY.ordinal()] = 3;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_CHARACTER_FIRST_NAME.ordinal()] = 4;
        $SwitchMap$agi$client$validator$ValidationError[ValidationError.ERROR_INVALID_CHARACTER_LAST_NAME.ordinal()] = 5;
    }
}
