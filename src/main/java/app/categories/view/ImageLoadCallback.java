/*
 * Applies an asynchronously loaded bitmap to an ImageView only if the view still carries this
 * request's tag. It then reveals the image through an optional ViewSwitcher and notifies an
 * optional ShelfListener.
 */
package app.categories.view;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import app.callback2.BitmapCallback;
import app.categories.list.ShelfListener;

public class ImageLoadCallback implements BitmapCallback {
    private final ImageView imageView;
    private final Object tag;
    private final ViewSwitcher switcher;
    private final ShelfListener callback;

    public ImageLoadCallback(ImageView imageView, Object tag,
                             ViewSwitcher switcher, ShelfListener callback) {
        this.imageView = imageView;
        this.tag = tag;
        this.switcher = switcher;
        this.callback = callback;

        // A newer callback built for the same view replaces this tag, which makes this callback
        // stale.
        imageView.setTag(tag);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

        if (bitmap != null && imageView.getTag().equals(tag)) {
            imageView.setImageBitmap(bitmap);

            if (switcher != null) {
                switcher.setDisplayedChild(1);
                switcher.setMeasureAllChildren(false);
            }
        }

        // Runs even when the bitmap was null or stale.
        if (callback != null) {
            callback.onRefresh();
        }
    }
}
