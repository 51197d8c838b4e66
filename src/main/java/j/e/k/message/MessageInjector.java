/*
 * The generated component must implement this so MessageActivityBase can inject.
 */
package j.e.k.message;

import com.callelin.cardbuilder.message.MessageActivity;

public interface MessageInjector {

    void inject(MessageActivity target);
}
