/*
 * Maps each Action ordinal to a case number: registration error 1, validation error 2, successful
 * registration 3. Every other action keeps 0, meaning no case.
 */
package app.account;

import agi.app.account.Action;

/**
 * This switch mapping just holds a lookup table to be
 * used at runtime, it is not updated directly.
 */
public final class RegisterActionSwitchMap {
    public static final int[] $SwitchMap$agi$app$account$Action = new int[Action.values().length];

    static {
        $SwitchMap$agi$app$account$Action[Action.ERROR_REGISTRATION.ordinal()] = 1;
        $SwitchMap$agi$app$account$Action[Action.ERROR_VALIDATION.ordinal()] = 2;
        $SwitchMap$agi$app$account$Action[Action.DID_REGISTER.ordinal()] = 3;
    }
}
