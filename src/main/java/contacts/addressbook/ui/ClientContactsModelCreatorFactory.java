/*
 * Provider that builds a ClientContactsModelCreator from a stored ApiClient provider; get and the
 * static newInstance give the same result, passing the provider through without resolving it.
 */
package contacts.addressbook.ui;

import app.client.ApiClient;

import javax.inject.Provider;

public final class ClientContactsModelCreatorFactory implements Provider<ClientContactsModelCreator> {
  private final Provider<ApiClient> clientProvider;

  public ClientContactsModelCreatorFactory(
      Provider<ApiClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public ClientContactsModelCreator get() {
    return newInstance(clientProvider);
  }

  public static ClientContactsModelCreator newInstance(Provider<ApiClient> clientProvider) {
    return new ClientContactsModelCreator(clientProvider);
  }
}
