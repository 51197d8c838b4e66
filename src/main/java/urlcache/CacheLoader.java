package urlcache;

import android.content.Context;
import android.text.TextUtils;

import app.core.RequestQueues;
import app.callback2.InputStreamCallback;

import com.android.volley.RequestQueue;

import java.io.File;

/**
 * Used by {@link UrlCache} to fetch a {@link java.io.InputStream} from the cache or the network.
 */
public final class CacheLoader {

    public final Context context;
    public final CacheDatabase database;
    public final RequestQueue requestQueue;
    public final File cacheDir;

    public CacheLoader(Context context, CacheDatabase database) {
        this.context = context;
        this.database = database;
        // Files are kept in the app's internal cache directory.
        this.cacheDir = new File(this.context.getCacheDir(), "AGIURLCache");
        this.requestQueue = RequestQueues.obtain(this.context);
    }

    public void load(String remoteUrl, String contentId, InputStreamCallback callback) {
        // A null or empty URL is answered at once on the caller's thread. Every other request
        // completes later on the main thread.
        if (!TextUtils.isEmpty(remoteUrl)) {
            new CacheFetchTask(database, requestQueue, cacheDir, callback)
                .execute(remoteUrl, contentId);
        } else {
            callback.onStreamReady(null);
        }
    }

}
