/*
 * Lets a dependency container fill the fields of a SendConfirmationActivity.
 */
package app.send;

import com.callelin.send.SendConfirmationActivity;

public interface SendConfirmationActivityInjector {
   void inject(SendConfirmationActivity activity);
}
