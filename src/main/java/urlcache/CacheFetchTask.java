/*
 * Background task that returns a stream for a URL, read either from the local cache file or from
 * the network. doInBackground uses CacheInfo to decide whether a refresh is needed. If so, it
 * downloads through Volley and stores both the file and the metadata row; otherwise it returns the
 * file stream. onPostExecute passes the result, which may be null, to the caller's callback on the
 * main thread.
 */
package urlcache;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;

import app.callback2.InputStreamCallback;
import app.util2.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CacheFetchTask extends AsyncTask<String, Void, InputStream> {

    public final CacheDatabase helper;
    public final RequestQueue requestQueue;
    public final File cacheDir;
    public final InputStreamCallback callback;

    public CacheFetchTask(CacheDatabase helper, RequestQueue requestQueue, File cacheDir, InputStreamCallback callback) {
        this.helper = helper;
        this.requestQueue = requestQueue;
        this.cacheDir = cacheDir;
        this.callback = callback;
    }

    @Override
    public InputStream doInBackground(String... params) {
        // Callers must pass the URL first and then the content ID. Fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String remoteUrl = params[0];
        String contentId = params[1];
        SQLiteDatabase database = helper.getReadableDatabase();
        CacheInfo cacheInfo = new CacheInfo(remoteUrl, contentId, cacheDir);
        cacheInfo.load(database);
        InputStream result;
        if (cacheInfo.getNeedsRefresh()) {
            result = fetchFromNetwork(remoteUrl);
            if (result != null) {
                // StreamRequest yields a ByteArrayInputStream, which supports reset, so save
                // rewinds it and the same stream can be returned after the file is written. A
                // failed download returns null even when an older local file exists.
                cacheInfo.save(result);
                cacheInfo.persist(database);
            }
        } else {
            result = cacheInfo.getLocalStream();
            // Passing true inserts a row only when none exists and never updates an existing one,
            // so a cache hit leaves refresh_date unchanged.
            cacheInfo.persistInfo(database, true);
        }
        return result;
    }

    /**
     * Blocks the calling thread for up to 30 seconds. The future serves as both listener and error
     * listener, so get returns the body or throws ExecutionException carrying the Volley error.
     */
    public final InputStream fetchFromNetwork(String remoteUrl) {
        RequestFuture<InputStream> future = RequestFuture.newFuture();
        Request<InputStream> request = new StreamRequest(remoteUrl, future, future);
        // This is a substring match anywhere in the URL.
        if (remoteUrl.indexOf("/proxy/imgag") != -1) {
            // Proxied image URLs bypass Volley's response cache.
            request.setShouldCache(false);
        }
        requestQueue.add(request);
        InputStream stream = null;
        try {
            stream = future.get(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error("UrlCache request failed", e);
        } catch (ExecutionException e) {
            Logger.error("UrlCache request failed", e);
        } catch (TimeoutException e) {
            Logger.error("UrlCache request failed", e);
        }
        // Each exception is logged, and null is returned, which the caller treats as a failed
        // download.
        return stream;
    }

    @Override
    public void onPostExecute(InputStream stream) {
        callback.onStreamReady(stream);
    }

}
