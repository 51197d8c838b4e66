/*
 * Loads the user's access state and keeps it on the application object. If a copy is already
 * stored there, the callback gets it at once. Otherwise the inherited refresh runs first.
 */
package app.account2;

import android.content.Context;

import com.callelin.CalleLinApplication;

import app.catalog.presenter.ContentSource;
import app.entitlement.AccessCheck;
import app.entitlement.OwnedProductsLoader;

public class AccountDataProvider extends OwnedProductsLoader {

    /**
     * The loader's context is kept so loadAccess can reach the application object.
     */
    public final Context context2;

    public AccountDataProvider(Context context, ContentSource contentSource) {
        super(context, contentSource);
        context2 = context;
    }

    @Override
    public void loadAccess(OwnedProductsCallback callback) {
        CalleLinApplication app = (CalleLinApplication) context2.getApplicationContext();
        AccessCheck session = app.getSessionManager();

        if (session == null) {
            super.loadAccessWithRefresh((access) -> {
                // The refreshed value is stored before the callback runs, so a nested loadAccess
                // call from the callback finds it and skips another refresh.
                app.setSessionManager(access);
                callback.onAccessLoaded(access);
            }, true);
        } else {
            callback.onAccessLoaded(session);
        }
    }
}
