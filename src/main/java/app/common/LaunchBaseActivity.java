/*
 * Base class for LaunchActivity, extending AGIActivity. It lazily creates one
 * ActivityComponentManager per instance, casts the object from generatedComponent() to
 * LaunchInjector and injects the activity in onCreate, before the superclass's onCreate runs. When
 * Hilt supplies an activity ViewModel factory, that factory becomes the default.
 */
package app.common;

import agi.app.AGIActivity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.callelin.app.LaunchActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class LaunchBaseActivity extends AGIActivity implements GeneratedComponentManager<Object> {
    public volatile ActivityComponentManager component;
    public final Object componentLock = new Object();

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null test stops two threads from each creating a manager.
     */
    public final ActivityComponentManager getActivityComponent() {
        if (component == null) {
            synchronized (componentLock) {
                if (component == null) {
                    component = createActivityComponent();
                }
            }
        }
        return component;
    }

    public ActivityComponentManager createActivityComponent() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getActivityComponent().generatedComponent();
    }

    /**
     * Throws ClassCastException if the component is not a LaunchInjector or this object is not a
     * LaunchActivity.
     */
    public void injectMembers() {
        LaunchInjector injector = (LaunchInjector)generatedComponent();
        UnsafeCasts.unsafeCast(this);
        injector.inject((LaunchActivity)this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory viewModelProviderFactory = DefaultViewModelFactories.getActivityFactory(this);
        if (viewModelProviderFactory != null) {
            return viewModelProviderFactory;
        }
        return super.getDefaultViewModelProviderFactory();
    }

    /**
     * Injection comes first so the fields are already set for anything the superclass's onCreate
     * reaches.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        injectMembers();
        super.onCreate(savedInstanceState);
    }
}
