/*
 * Callback interface that receives a Bitmap once it has finished loading.
 */
package app.callback2;

import android.graphics.Bitmap;

public interface BitmapCallback {

  void onBitmapLoaded(Bitmap bitmapLoaded);

}
