package app.outbox;

import agi.app.outbox.OutboxModel;

import app.client.ApiClient;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Each call to create takes a new ApiClient from the provider, so scoping depends on how that provider
 * is bound.
 */
public final class OutboxModelFactory implements ViewModelAssistedFactory<OutboxModel> {

    public final Provider<ApiClient> repositoryProvider;

    @Inject
    public OutboxModelFactory(Provider<ApiClient> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public OutboxModel create(final SavedStateHandle savedStateHandle) {
        return new OutboxModel(repositoryProvider.get(), savedStateHandle);
    }

}
