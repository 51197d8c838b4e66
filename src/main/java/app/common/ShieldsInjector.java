package app.common;

import com.callelin.app.CalleLinShieldsActivity;

/**
 * Injection entry point whose target is a CalleLinShieldsActivity.
 */
public interface ShieldsInjector {
    void inject(CalleLinShieldsActivity target);
}
