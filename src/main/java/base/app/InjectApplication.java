/*
 * Ties the application to its dependency component. The manager holds a builder lambda,
 * generatedComponent() hands back what that lambda built, and onCreate casts that same component
 * to SingletonComponent to fill the application's own fields.
 */
package base.app;

import agi.app.AGIBaseApplication;

import app.inject.AppComponent;
import app.inject.SingletonComponent;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Application base that owns the app's component: built once, on first request, and reached by
 * the Hilt managers through generatedComponent(). The application is injected before the base
 * initialization runs, since that reports to the injected tracker.
 */
public abstract class InjectApplication extends AGIBaseApplication
        implements GeneratedComponentManagerHolder {

    /**
     * The context module wraps this very application, so whatever the component provides from the
     * application context resolves to it.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
            () -> AppComponent.builder().appContextModule(new ApplicationContextModule(this)).build());

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((SingletonComponent) generatedComponent()).injectApplication(UnsafeCasts.unsafeCast(this));
        // Running super first would start the base setup while the injected fields are still
        // unset.
        super.onCreate();
    }
}
