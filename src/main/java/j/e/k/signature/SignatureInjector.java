/*
 * The generated component must implement this so SignatureActivityBase can inject.
 */
package j.e.k.signature;

import com.callelin.cardbuilder.signature.SignatureActivity;

public interface SignatureInjector {

    void inject(SignatureActivity target);
}
