/*
 * Injects an OwnedProductsLoader by writing it straight into the target activity's session field.
 */
package app.send;

import com.callelin.send.SendEmailActivity;

import app.entitlement.OwnedProductsLoader;

public final class SendEmailActivityBinder {
  public static void bind(SendEmailActivity target, OwnedProductsLoader ownedProductsLoader) {
    target.session=ownedProductsLoader;
  }
}
