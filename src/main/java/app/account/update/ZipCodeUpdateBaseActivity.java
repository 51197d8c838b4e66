/*
 * Gives UpdateUserZipCodeActivity a lazily built ActivityComponentManager and injects the activity
 * through its component on creation. getActivityComponent creates the manager once with
 * double-checked locking on componentLock. generatedComponent forwards to the manager, and
 * onCreate casts that component to ZipCodeUpdateInjector.
 */
package app.account.update;

import agi.app.account.update.UpdateUserBaseActivity;
import agi.app.account.update.UpdateUserZipCodeActivity;

import android.os.Bundle;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base for UpdateUserZipCodeActivity only, as the name, e-mail and password screens have theirs: the activity's
 * component injects it before it is created.
 */
public abstract class ZipCodeUpdateBaseActivity extends UpdateUserBaseActivity implements GeneratedComponentManager<Object> {
    /**
     * volatile keeps the double-checked locking from handing out a manager another thread has not
     * finished building.
     */
    public volatile ActivityComponentManager component;
    public final Object componentLock = new Object();

    public final ActivityComponentManager getActivityComponent() {
        // The unlocked first check keeps later calls lock-free once the manager exists.
        if (component == null) {
            synchronized (componentLock) {
                if (component == null) {
                    component = new ActivityComponentManager(this);
                }
            }
        }
        return component;
    }

    @Override
    public final Object generatedComponent() {
        return getActivityComponent().generatedComponent();
    }

    /**
     * The cast in onCreate succeeds only for UpdateUserZipCodeActivity; any other subclass throws
     * ClassCastException there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inject before super.onCreate, which reads the injected tracker.
        ((ZipCodeUpdateInjector) generatedComponent()).inject((UpdateUserZipCodeActivity) this);
        super.onCreate(savedInstanceState);
    }
}
