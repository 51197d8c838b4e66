/*
 * Supplies the ApiClient by passing its provider's Context to ClientModule.provideClient, which
 * returns ApiClient.getInstance(context).
 */
package app.injection.modules;

import android.content.Context;

import app.client.ApiClient;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ClientProvider implements Provider<ApiClient> {
  private final ClientModule module;

  private final Provider<Context> contextProvider;

  public ClientProvider(ClientModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiClient get() {
    return provideClient(module, contextProvider.get());
  }

  public static ApiClient provideClient(ClientModule instance, Context context) {
    ApiClient client = instance.provideClient(context);
    // A null client stops here with a NullPointerException carrying this message instead of
    // reaching the code that receives it.
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
