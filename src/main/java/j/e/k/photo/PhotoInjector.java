/*
 * The generated component must implement this so PhotoActivityBase can inject.
 */
package j.e.k.photo;

import com.callelin.cardbuilder.photo.PhotoActivity;

public interface PhotoInjector {

    void inject(PhotoActivity target);
}
