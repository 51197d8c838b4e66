/*
 * Hilt assisted factory that builds a DeviceContactsModel from a SavedStateHandle and a
 * ContentResolver taken from the injected provider.
 */
package contacts.addressbook.ui;

import agi.app.send.addressbook.DeviceContactsModel;

import android.content.ContentResolver;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class DeviceContactsModelCreator implements ViewModelAssistedFactory<DeviceContactsModel> {
  public final Provider<ContentResolver> provider;

  @Inject
  public DeviceContactsModelCreator(Provider<ContentResolver> provider) {
    this.provider = provider;
  }

  @Override
  public DeviceContactsModel create(SavedStateHandle savedStateHandle) {
    // The resolver is fetched from the provider on each create call, not once when this factory is
    // built.
    return new DeviceContactsModel(provider.get(), savedStateHandle);
  }
}
