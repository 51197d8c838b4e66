package app.injection.preview;

import android.os.Bundle;

import i.q.b0;

public abstract class BaseCardDisplayActivity extends agi.app.preview.CardDisplayActivity
    implements k.a.c.b {
  public volatile k.a.b.c.d.a component;

  public final Object lock = new Object();

  public k.a.b.c.d.a createComponent() {
    return new k.a.b.c.d.a(this);
  }

  @Override
  public final Object o() {
    return getComponent().o();
  }

  public void injectMembers() {
    CardDisplayInjector injector = ((CardDisplayInjector) o());
    k.a.c.d.a(this);
    injector.injectCardDisplay(((com.callelin.displaypreview.CardDisplayActivity) this));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Injection runs before super.onCreate, so injected fields are already set when the
    // superclass's onCreate runs.
    injectMembers();
    super.onCreate(savedInstanceState);
  }

  @Override
  public b0.b getDefaultViewModelProviderFactory() {
    b0.b factory = k.a.b.c.c.a.a(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  public final k.a.b.c.d.a getComponent() {
    // Double-checked locking on a volatile field creates the component at most once per activity,
    // even under concurrent calls.
    if (component == null) {
      synchronized (lock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }
}
