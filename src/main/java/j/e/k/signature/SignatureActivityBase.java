/*
 * Provides dependency injection for a signature activity. It lazily builds one
 * ActivityComponentManager and exposes that manager's generated component. In onCreate it casts
 * the component to SignatureInjector and injects this activity before the superclass runs. For
 * ViewModels it prefers the activity factory from DefaultViewModelFactories.
 */
package j.e.k.signature;

import android.os.Bundle;

import com.callelin.cardbuilder.signature.SignatureActivity;

import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class SignatureActivityBase extends agi.app.cardbuilder.signature.SignatureActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that a thread skipping the lock still sees a fully built manager.
     */
    public volatile ActivityComponentManager component;
    public final Object componentLock = new Object();

    // lazily creates the component manager once
    public final ActivityComponentManager getComponent() {
        // The outer check avoids locking once the manager exists; the inner check stops two
        // threads that both saw null from each creating a manager.
        if(this.component == null) {
            synchronized(this.componentLock) {
                if(this.component == null) {
                    this.component = this.createComponent();
                }
            }
        }

        return this.component;
    }

    public ActivityComponentManager createComponent() {
        return new ActivityComponentManager(this);
    }

    public void injectActivity() {
        // The object from generatedComponent() must implement SignatureInjector, or this cast throws
        // ClassCastException.
        SignatureInjector injector = (SignatureInjector)this.generatedComponent();
        UnsafeCasts.unsafeCast(this);
        // The cast targets the imported SignatureActivity, not the superclass with the same simple
        // name, so the concrete subclass must also be that type or a ClassCastException follows.
        injector.inject((SignatureActivity)this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = DefaultViewModelFactories.getActivityFactory(this);
        // Uses the inherited factory when getActivityFactory returns null.
        return defaultFactory != null?defaultFactory:super.getDefaultViewModelProviderFactory();
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponent().generatedComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so fields are already set while the superclass
        // onCreate runs.
        this.injectActivity();
        super.onCreate(savedInstanceState);
    }
}
