package app.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the process: the API client, the catalog source, the owned-products
 * check and the URL cache all send through it, so they share its cache and worker threads.
 */
public final class RequestQueues {

    public static RequestQueue queue;

    public static synchronized RequestQueue obtain(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return queue;
    }
}
