/*
 * Declares the one method through which a CardDisplayActivity receives its injected members.
 */
package app.injection.preview;

import com.callelin.displaypreview.CardDisplayActivity;

public interface CardDisplayInjector {

    void injectCardDisplay(CardDisplayActivity activity);

}
