/*
 * The generated component must implement this so EnterMessageActivityBase can inject.
 */
package j.e.k.message;

import com.callelin.cardbuilder.message.EnterMessageActivity;

public interface EnterMessageInjector {

    void inject(EnterMessageActivity target);
}
