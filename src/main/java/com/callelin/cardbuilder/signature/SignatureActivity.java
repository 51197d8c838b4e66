package com.callelin.cardbuilder.signature;

import j.e.k.signature.SignatureActivityBase;

/**
 * The signature editor the manifest names and the component injects: the drawing, erasing and
 * saving of agi.app.cardbuilder.signature.SignatureActivity, reached through its Hilt base.
 */
public class SignatureActivity extends SignatureActivityBase {
}
