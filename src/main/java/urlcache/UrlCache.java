/*
 * Process-wide entry point for cached downloads. initialize builds the single instance once; until
 * then getInstance returns a placeholder whose methods only log an error. Bitmap requests go
 * through fetchStream to CacheLoader and CacheFetchTask, and the returned stream is decoded and
 * closed in the callback. clearCache deletes no files: it refreshes catalog modification dates so
 * that affected entries read as stale.
 */
package urlcache;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.client.ClientConfig;
import app.callback2.BitmapCallback;
import app.callback2.InputStreamCallback;
import app.util2.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads HTTP content and caches it in the app's cache directory, keeping the cache
 * metadata in a local database.
 */
public class UrlCache {

    /**
     * Uses the private constructor, so its fields are null. It overrides every public fetch and
     * clear method so none of them reaches the null loader or database.
     */
    public static final UrlCache uninitialized = new UrlCache() {
        public final void reportNotInitialized() {
            Logger.printError("UrlCache", "agi.client.cache.UrlCache must be initialized with an AGIApplication instance");
        }

        @Override
        public void fetchBitmap(String url, BitmapCallback callback) {
            reportNotInitialized(); }
        @Override
        public void fetchBitmapFor(String url, String contentId, BitmapCallback callback) {
            reportNotInitialized(); }
        @Override
        public void fetchStream(String url, String contentId, InputStreamCallback callback) {
            reportNotInitialized(); }
        @Override
        public void clearCache() {
            reportNotInitialized(); }
    };

    public static UrlCache instance;
    public static UrlCache getInstance() {
        return instance != null ? instance : uninitialized;
    }

    public static void initialize(ClientConfig app) {
        // Later calls are ignored, even with a different app object.
        if (instance == null) {
            instance = new UrlCache(app);
        }
    }

    public final ClientConfig app;
    public final CacheDatabase database;
    public final CacheLoader loader;

    public UrlCache(ClientConfig app) {
        this.app = app;
        Context context = app.getApplicationContext();
        // Raising this version makes CacheDatabase.onUpgrade drop and recreate every table and
        // view.
        this.database = new CacheDatabase(context, 1);
        this.loader = new CacheLoader(context, database);
    }

    private UrlCache() {
        this.app = null;
        this.database = null;
        this.loader = null;
    }

    public void fetchBitmap(String url, final BitmapCallback callback) {
        fetchBitmapFor(url, null, callback);
    }

    public void fetchBitmapFor(String url, String contentId, final BitmapCallback callback) {
        fetchStream(url, contentId, new InputStreamCallback() {
            @Override
            public void onStreamReady(InputStream stream) {
                if (stream != null) {
                    // decodeStream returns null for data it cannot decode, so the callback can
                    // receive null even when a stream arrived.
                    callback.onBitmapLoaded(BitmapFactory.decodeStream(stream));
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // The bitmap is already decoded; only report the failure.
                        e.printStackTrace();
                    }
                } else {
                    callback.onBitmapLoaded(null);
                }
            }
        });
    }

    public void fetchStream(String url, String contentId, InputStreamCallback callback) {
        this.loader.load(url, contentId, callback);
    }

    public void clearCache() {
        // Runs asynchronously and returns at once; stale entries are downloaded again on their
        // next fetch.
        new CatalogSyncTask(database, app).execute();
    }
}
