package app.template;

import android.os.AsyncTask;

/**
 * Runs compute() on the AsyncTask background thread. A non-null callback gets onLoadStart before the
 * work and onResult with its value afterwards, both on the UI thread.
 */
public abstract class LoadTask extends AsyncTask<Void, Void, Object> {

    public interface LoadCallback {
        void onLoadStart();
        void onResult(Object object);
    }

    public final LoadCallback callback;


    public LoadTask(final LoadCallback receiver) {
        callback = receiver;
    }

    abstract public Object compute();

    @Override
    public Object doInBackground(Void... params) {
        return compute();
    }

    @Override
    public void onPostExecute(Object object) {
        if (callback != null) {
            callback.onResult(object);
        }

        super.onPostExecute(object);
    }

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onLoadStart();
        }
        super.onPreExecute();
    }

}
