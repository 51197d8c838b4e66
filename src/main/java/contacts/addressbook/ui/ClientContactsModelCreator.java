/*
 * Hilt assisted factory that pairs an injected ApiClient provider with a SavedStateHandle to build
 * a ClientContactsModel.
 */
package contacts.addressbook.ui;

import agi.app.send.addressbook.ClientContactsModel;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import app.client.ApiClient;

import javax.inject.Inject;
import javax.inject.Provider;

public final class ClientContactsModelCreator implements ViewModelAssistedFactory<ClientContactsModel> {
  public final Provider<ApiClient> clientProvider;

  @Inject
  public ClientContactsModelCreator(Provider<ApiClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public ClientContactsModel create(SavedStateHandle savedStateHandle) {
    // ApiClient is fetched from the provider on every create call, not once when this factory is
    // built.
    return new ClientContactsModel(clientProvider.get(), savedStateHandle);
  }
}
