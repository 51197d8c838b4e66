package agi.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.push.Inbox;
import app.util2.Logger;

/**
 * Coordinates push registration and send/receive between the push client and server.
 * It is not intended to determine UI features for push notifications, e.g. title, text, etc.
 */

public interface PushClient {

  /**
   * Receives state changes for push registration events.
   */

  interface StateListener {

    /**
     * Invoked when push registration succeeded.
     */

    void onRegistered();

    /**
     * Invoked when push registration failed.
     */

    void onError();

  }

  /**
   * Retrieves a push registration ID when requesting registration.
   */

  interface IdentifierCallback {

    /**
     * Notifies that a push registration request result is available.
     *
     * @param identifier     the identifier that was registered.
     * @param registrationId the registration identifier.
     */

    void onResult(Identifier identifier, String registrationId);

  }

  /**
   * Specifies the type of identifier to be registered, e.g. for customer or device registration.
   */

  enum Identifier {

    /**
     * The request is to register a customer identifier.
     */

    CUSTOMER,

    /**
     * The request is to register a device or user registration ID.
     */

    REGISTRATION
  }

  /**
   * Initializes the push client. Must be called before use.
   *
   * @param application the application to register push messages for.
   * @param senderId    the push sender identifier.
   */

  void initialize(Application application, String senderId);

  /**
   * Requests to start the push client.
   */

  void start();

  /**
   * Requests to stop the push client.
   */

  void stop();

  /**
   * Unregisters the device from push.
   */

  void unregister();

  /**
   * Requests that the push client be registered.
   *
   * @param identifierType  the type of identifier to register.
   * @param identifierCallback the callback to receive the push registration ID.
   */

  void requestRegistration(Identifier identifierType, IdentifierCallback identifierCallback);

  /**
   * Returns the registration identifier of this device.
   *
   * @return the registration id or null.
   */

  String getRegistrationId();

  /**
   * Returns the current status of push messages.
   *
   * @return the status of push messages.
   */
  Inbox getPushStatus();

  /**
   * @return The Application that is using the PushClient.
   */
  Context getApplicationContext();

  /**
   * Provide push registration event transitions.
   *
   * @param pushStateListener the listener for push events.
   */

  void setStateListener(PushClient.StateListener pushStateListener);

  /**
   * When the application is opened by a push notification, this method receives the message.
   *
   * @param activity the activity that was opened from a push notification.
   * @param intent   the intent that opened the activity.
   */

  void handleIntent(Activity activity, Intent intent);

  /**
   * Register the provided sender id with the push client.
   *
   * @param senderId the sender id to register with the push client
   */
  void registerSender(String senderId);

  /**
   * Unregister the provided sender id from the push client.
   *
   * @param senderId the sender to unregister
   */
  void unregisterSender(String senderId);

  /**
   * No-op push client that does nothing.
   */
  class NoOpPushClient implements PushClient {

    /**
     * Every call here is empty, so initialize need not be called before use.
     */
    @Override
    public void initialize(Application application, String senderId) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void unregister() {
    }

    /**
     * The callback is never invoked, so code waiting for a registration id will not receive one.
     */
    @Override
    public void requestRegistration(Identifier identifierType, IdentifierCallback identifierCallback) {
    }

    @Override
    public String getRegistrationId() {
      // This returns an empty string rather than null, so action.equals(getRegistrationId()) is
      // false for any non-empty action.
      return "";
    }

    @Override
    public Inbox getPushStatus() {
      // Callers must handle a null status.
      return null;
    }

    @Override
    public Context getApplicationContext() {
      // This is null, so anything started through this context throws.
      return null;
    }

    /**
     * The listener is discarded, so onRegistered and onError never fire.
     */
    @Override
    public void setStateListener(StateListener pushStateListener) {
    }


    @Override
    public void handleIntent(Activity activity, Intent intent) {
    }

    @Override
    public void registerSender(String senderId) {
      // This is the only method here that logs; unregisterSender stays silent.
      Logger.warn("No push client defined to register sender id.");
    }

    @Override
    public void unregisterSender(String senderId) {
    }
  }

}
