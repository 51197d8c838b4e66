/*
 * Declares the one method through which a StateFragment receives its injected members.
 */
package app.injection.preview;

import com.callelin.displaypreview.StateFragment;

public interface StateFragmentInjector {

    void inject(StateFragment fragment);

}
