/*
 * Callback that receives a GalleryFragment through its single accept method.
 */
package app.featured;

import com.callelin.carousel.GalleryFragment;

public interface GalleryFragmentConsumer {

    void accept(GalleryFragment t);
}
