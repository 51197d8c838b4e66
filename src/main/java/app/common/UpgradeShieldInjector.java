/*
 * Injection contract whose single method targets an UpgradeShieldActivity.
 */
package app.common;

import com.callelin.app.UpgradeShieldActivity;

public interface UpgradeShieldInjector {
    void inject(UpgradeShieldActivity target);
}
