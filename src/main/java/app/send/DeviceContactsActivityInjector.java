/*
 * Lets a dependency container supply the dependencies of a DeviceContactsActivity instance.
 */
package app.send;

import com.callelin.send.DeviceContactsActivity;

public interface DeviceContactsActivityInjector {
   void injectDeviceContactsActivity(DeviceContactsActivity activity);
}
