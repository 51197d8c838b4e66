/*
 * Declares the call that injects an AppShieldActivity's dependencies; ActivityComponent implements
 * it by forwarding to its own abstract member.
 */
package app.common;

import com.callelin.app.AppShieldActivity;

/**
 * Injection entry point whose target is an AppShieldActivity.
 */
public interface AppShieldInjector {
    void inject(AppShieldActivity target);
}
