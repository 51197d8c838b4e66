package app.account2;

import agi.app.AGIActivity;

import android.os.Bundle;

import com.callelin.account.SignInActivity;

import i.q.b0;

/**
 * Lazily builds one component per activity instance and runs member injection before the
 * superclass onCreate.
 */
public abstract class SignInActivityBase extends AGIActivity implements k.a.c.b {
  public volatile k.a.b.c.d.a component;

  public final Object lock = new Object();

  public final k.a.b.c.d.a getComponent() {
    // Double-checked locking; volatile makes a fully built component visible to other threads.
    if (component == null) {
      synchronized (lock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  public k.a.b.c.d.a createComponent() {
    return new k.a.b.c.d.a(this);
  }

  public void injectMembers() {
    ((SignInComponent)o()).injectSignInActivity((SignInActivity)k.a.c.d.a(this));
  }

  @Override
  public b0.b getDefaultViewModelProviderFactory() {
    b0.b factory = k.a.b.c.c.a.a(this);
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final Object o() {
    return getComponent().o();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must come before super.onCreate so injected fields are set before anything it triggers.
    injectMembers();
    super.onCreate(savedInstanceState);
  }
}
