/*
 * Provides the OwnedProductsLoader as a new AccountDataProvider built from a Context and the
 * ContentSource it is given.
 */
package app.injection.modules;

import android.content.Context;

import app.account2.AccountDataProvider;
import app.catalog.presenter.ContentSource;
import app.entitlement.OwnedProductsLoader;

public final class ServiceModule {

    public final OwnedProductsLoader provideService(Context context, ContentSource catalogLoader) {
        return new AccountDataProvider(context, catalogLoader);
    }

}
