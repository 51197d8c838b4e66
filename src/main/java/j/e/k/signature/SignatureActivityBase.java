package j.e.k.signature;

import android.os.Bundle;

import com.callelin.cardbuilder.BaseRendererActivity;
import com.callelin.cardbuilder.signature.SignatureActivity;

import i.q.b0;

/**
 * Base for SignatureActivity. It builds its component lazily and injects the activity during
 * onCreate.
 */
public abstract class SignatureActivityBase extends BaseRendererActivity implements k.a.c.b {
    public volatile k.a.b.c.d.a component;
    public final Object componentLock = new Object();

    // lazily creates the component manager once
    public final k.a.b.c.d.a getComponent() {
        // Double-checked locking. The volatile field makes the unlocked read see a fully built
        // component, and the second check keeps createComponent to one call.
        if(this.component == null) {
            synchronized(this.componentLock) {
                if(this.component == null) {
                    this.component = this.createComponent();
                }
            }
        }

        return this.component;
    }

    public k.a.b.c.d.a createComponent() {
        return new k.a.b.c.d.a(this);
    }

    public void injectActivity() {
        // The object from o() must implement SignatureInjector, or this cast throws
        // ClassCastException.
        SignatureInjector injector = (SignatureInjector)this.o();
        k.a.c.d.a(this);
        // This cast holds only when the runtime class is SignatureActivity or a subclass of it.
        injector.inject((SignatureActivity)this);
    }

    @Override
    public b0.b getDefaultViewModelProviderFactory() {
        b0.b defaultFactory = k.a.b.c.c.a.a(this);
        // Uses the inherited factory when k.a.b.c.c.a.a returns null.
        return defaultFactory != null?defaultFactory:super.getDefaultViewModelProviderFactory();
    }

    @Override
    public final Object o() {
        return this.getComponent().o();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected members are set before the
        // superclass's creation steps.
        this.injectActivity();
        super.onCreate(savedInstanceState);
    }
}
