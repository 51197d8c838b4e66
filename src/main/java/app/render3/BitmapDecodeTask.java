/*
 * Turns an image location into a Bitmap. Strings starting with "http" go through ThumbnailLoader,
 * and paths to existing files are decoded from disk. An empty string, null or a missing file
 * yields null.
 */
package app.render3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class BitmapDecodeTask extends BaseAsyncTask<String, Bitmap> {

	public static Bitmap decodeBitmap(Context context, String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			if (imageUrl.startsWith("http")) {
				return new ThumbnailLoader(context).loadBitmap(imageUrl);
			}
			if (new File(imageUrl).exists()) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Asks for full 8-bit-per-channel ARGB so a decoded file keeps its alpha and full
				// color depth.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				return BitmapFactory.decodeFile(imageUrl, options);
			}
		}
		return null;
	}

	@Override
	protected Bitmap doInBackground(String... cropParams) {
		throw new AbstractMethodError();
	}
}
