/*
 * Static setters that write a ContentSource into the activity's draftLoader field and an
 * OwnedProductsLoader into its subscriptionStore field, whatever the method names suggest.
 */
package app.cardbuilder;

import com.callelin.cardbuilder.CardBuilderActivity;

import app.catalog.presenter.ContentSource;
import app.entitlement.OwnedProductsLoader;

/**
 * Injection helper methods.
 */
public final class CardBuilderInjectors {
    public static void injectRendererField(CardBuilderActivity target, ContentSource value) {
        target.draftLoader = value;
    }
    public static void injectDataField(CardBuilderActivity target, OwnedProductsLoader value) {
        target.subscriptionStore = value;
    }
}
