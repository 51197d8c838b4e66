/*
 * Contract that CardBuilderBaseActivity casts its component to before injecting.
 */
package app.cardbuilder;

import com.callelin.cardbuilder.CardBuilderActivity;

public interface CardBuilderInjector {
    void inject(CardBuilderActivity target);
}
