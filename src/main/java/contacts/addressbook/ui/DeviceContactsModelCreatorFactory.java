/*
 * Provider that returns a new DeviceContactsModelCreator on every get, handing it the stored
 * ContentResolver provider unresolved; the static newInstance does the same for callers with their
 * own provider.
 */
package contacts.addressbook.ui;

import android.content.ContentResolver;

import javax.inject.Provider;

public final class DeviceContactsModelCreatorFactory implements Provider<DeviceContactsModelCreator> {
  private final Provider<ContentResolver> provider;

  public DeviceContactsModelCreatorFactory(Provider<ContentResolver> provider) {
    this.provider = provider;
  }

  @Override
  public DeviceContactsModelCreator get() {
    return newInstance(provider);
  }

  public static DeviceContactsModelCreator newInstance(Provider<ContentResolver> provider) {
    return new DeviceContactsModelCreator(provider);
  }
}
