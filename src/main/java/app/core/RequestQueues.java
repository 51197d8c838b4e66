/*
 * Builds one Volley RequestQueue on first request and returns that same started instance to every
 * later caller in the process.
 */
package app.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley queue of the process: the API client, the catalog source, the owned-products
 * check and the URL cache all send through it, so they share its cache and worker threads. Built
 * as Volley's own helper builds it (disk cache in the app's cache folder, HttpURLConnection).
 */
public final class RequestQueues {

    public static RequestQueue queue;

    public static synchronized RequestQueue obtain(Context context) {
        // obtain is synchronized, so two threads arriving together can't both see null and each
        // build and start their own queue.
        if (queue == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            // start() launches Volley's cache and network dispatcher threads; without it, requests
            // added to the queue would never be processed.
            queue.start();
        }

        return queue;
    }
}
