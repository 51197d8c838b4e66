/*
 * Maps each Action ordinal to a case number for the reset-password screen: password reset 1,
 * validation error 2, and every other action 0 for no case.
 */
package app.account;

import agi.app.account.Action;

/**
 * This is just a static lookup table from the Action
 * that occurred to a switch case.
 */
public final class ResetPasswordSwitchMap {
    public static final int[] $SwitchMap$agi$app$account$Action = new int[Action.values().length];

    static {
        $SwitchMap$agi$app$account$Action[Action.DID_RESET_PASSWORD.ordinal()] = 1;
        $SwitchMap$agi$app$account$Action[Action.ERROR_VALIDATION.ordinal()] = 2;
    }
}
