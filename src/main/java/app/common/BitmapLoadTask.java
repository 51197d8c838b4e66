/*
 * Loads one bitmap off the main thread through a ThumbnailLoader, scaled to the size given at
 * construction. The result, possibly null, goes to a callback on the main thread.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.render3.ThumbnailLoader;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

  public ThumbnailLoader loader;
  public BitmapCallback callback;

  public float width;
  public float height;


  /**
   * Builds its own ThumbnailLoader from the context.
   */
  public BitmapLoadTask(Context context, float width, float height, BitmapCallback callback) {
    this(new ThumbnailLoader(context), width, height, callback);

  }

  public BitmapLoadTask(ThumbnailLoader loader, float width, float height, BitmapCallback callback) {
    this.loader = loader;
    this.callback = callback;

    this.width = width;
    this.height = height;
  }

  @Override
  public Bitmap doInBackground(String... params) {
    // With no parameters, null is passed to the callback.
    if (params.length > 0) {
      // Float sizes are truncated, so 120.9 becomes 120.
      Bitmap b = loader.loadScaledBitmap(params[0], (int) width, (int) height);

      return b;
    }
    return null;
  }

  @Override
  public void onPostExecute(Bitmap bitmap) {
    callback.onBitmapLoaded(bitmap);

  }

  public interface BitmapCallback {

    public void onBitmapLoaded(Bitmap bitmap);

  }


}
