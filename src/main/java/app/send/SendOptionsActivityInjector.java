/*
 * Lets a dependency container fill the fields of a SendOptionsActivity.
 */
package app.send;

import com.callelin.send.SendOptionsActivity;

public interface SendOptionsActivityInjector {
   void inject(SendOptionsActivity activity);
}
