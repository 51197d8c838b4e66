package app.outbox;

import agi.app.outbox.OutboxModel;

import app.client.ApiClient;

import i.o.a.b;
import i.q.w;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Each call to a takes a new ApiClient from the provider, so scoping depends on how that provider
 * is bound.
 */
public final class OutboxModelFactory implements b<OutboxModel> {

    public final Provider<ApiClient> repositoryProvider;

    @Inject
    public OutboxModelFactory(Provider<ApiClient> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public OutboxModel a(final w savedStateHandle) {
        return new OutboxModel(repositoryProvider.get(), savedStateHandle);
    }

}
