/*
 * Supplies AccountPreferences by passing its provider's Context to ClientModule.provideHelper,
 * which constructs a new instance on each call.
 */
package app.injection.modules;

import android.content.Context;

import app.account.AccountPreferences;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class HelperProvider implements Provider<AccountPreferences> {
  private final ClientModule module;

  private final Provider<Context> contextProvider;

  public HelperProvider(ClientModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountPreferences get() {
    // Nothing is cached here: two get() calls give two separate AccountPreferences objects.
    return provideHelper(module, contextProvider.get());
  }

  public static AccountPreferences provideHelper(ClientModule instance, Context context) {
    AccountPreferences helper = instance.provideHelper(context);
    // A null result is rejected with a NullPointerException.
    Preconditions.checkNotNull(helper, "Cannot return null from a non-@Nullable @Provides method");
    return helper;
  }
}
