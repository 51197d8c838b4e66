/*
 * Adds to the inherited send form only a public session field holding an OwnedProductsLoader;
 * everything else comes from SendEmailActivityBase.
 */
package com.callelin.send;

import app.entitlement.OwnedProductsLoader;
import app.send.SendEmailActivityBase;

/**
 * The e-mail send screen (action view_send_email): agi.app.send.email.SendEmailActivity's form,
 * injected through its Hilt base.
 */
public class SendEmailActivity extends SendEmailActivityBase {
    public OwnedProductsLoader session;
}
