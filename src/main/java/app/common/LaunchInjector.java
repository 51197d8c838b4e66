/*
 * Contract that LaunchBaseActivity casts its component to before injecting.
 */
package app.common;

import com.callelin.app.LaunchActivity;

public interface LaunchInjector {
    void inject(LaunchActivity target);
}
