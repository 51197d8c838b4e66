/*
 * Loads a bitmap synchronously through Glide. It builds a bitmap request, optionally overrides its
 * size, blocks on the future, copies the result and then clears the request. Because get() blocks,
 * callers must stay off the main thread, where Glide refuses a blocking get.
 */
package app.render3;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.util2.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.ExecutionException;

public class ThumbnailLoader {
	public final Context mContext;

	public ThumbnailLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public Bitmap loadBitmap(String imageUrl) {
		// Passing zero sizes skips the override, so the image loads at Glide's default size.
		return loadScaledBitmap(imageUrl, 0, 0);
	}

	public Bitmap loadScaledBitmap(String imageUrl, int desiredHeight, int desiredWidth) {

		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		try {
			final RequestBuilder<Bitmap> imageLoader = Glide.with(mContext.getApplicationContext()).asBitmap();
			imageLoader.load(imageUrl);

			if (desiredHeight > 0 && desiredWidth > 0) {
				imageLoader.override(desiredHeight, desiredWidth);
			}

			final FutureTarget<Bitmap> futureTarget = imageLoader.submit();

			final Bitmap loadedBitmap = futureTarget.get();

			// keep a copy before the request is released
			final Bitmap copy = loadedBitmap.copy(loadedBitmap.getConfig(), true);
			// Clearing hands the original bitmap back to Glide, which may reuse it, so only the
			// mutable copy leaves this method.
			Glide.with(mContext).clear(futureTarget);

			return copy;
		} catch (InterruptedException e) {
			// An interruption or a failed load is logged and the method returns null.
			Logger.error(e.getMessage());
		} catch (ExecutionException e) {
			Logger.error(e.getMessage());
		}
		return null;
	}
}
