/*
 * Lets a dependency container fill the fields of a SendEmailActivity.
 */
package app.send;

import com.callelin.send.SendEmailActivity;

public interface SendEmailActivityInjector {
   void inject(SendEmailActivity activity);
}
