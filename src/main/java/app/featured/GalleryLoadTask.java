package app.featured;

import app.entitlement.AccessCheck;

import com.callelin.carousel.GalleryFragment;

/**
 * Defers GalleryFragment.bindCarousel until run, using the fragment and access check
 * captured at construction.
 */
public class GalleryLoadTask implements Runnable {

    public final GalleryFragment fragment;
    public final AccessCheck access;

    public GalleryLoadTask(GalleryFragment fragment, AccessCheck pending) {
        this.fragment = fragment;
        this.access = pending;
    }

    @Override
    public void run() {
        fragment.bindCarousel(access);
    }
}
