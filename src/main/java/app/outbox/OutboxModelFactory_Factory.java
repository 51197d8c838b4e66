/*
 * Supplies OutboxModelFactory instances for dependency injection. get builds a new factory around
 * the stored ApiClient provider on each call, and the static create does the same without needing
 * an instance.
 */
package app.outbox;

import app.client.ApiClient;

import javax.inject.Provider;

public final class OutboxModelFactory_Factory implements Provider {

    private final Provider<ApiClient> repositoryProvider;

    public OutboxModelFactory_Factory(final Provider<ApiClient> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static OutboxModelFactory create(final Provider<ApiClient> repositoryProvider) {
        return new OutboxModelFactory(repositoryProvider);
    }

    @Override
    public OutboxModelFactory get() {
        return create(repositoryProvider);
    }

}
