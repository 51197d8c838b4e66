/*
 * Holds the application context and one ContentPresenter built from it, and hands that shared
 * content source to every OwnedProductsLoader it creates. The application object must implement
 * ClientConfig, since the constructor casts it.
 */
package app.account;

import android.content.Context;

import app.client.ClientConfig;
import app.entitlement.OwnedProductsLoader;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.ContentSource;

/**
 * Creates account services bound to the application context.
 */
public class AccountServices {

    public final Context context;

    public final ContentSource contentSource;

    public AccountServices(Context context) {
        this.context = context.getApplicationContext();

        this.contentSource = new ContentPresenter(
                (ClientConfig) this.context.getApplicationContext(), this.context);
    }

    public OwnedProductsLoader createSessionManager() {
        return new OwnedProductsLoader(this.context, this.contentSource);
    }
}
