/*
 * Copies an audio resource into a temporary .mp3 in the application's cache directory on a
 * background AsyncTask, then hands it to the listener as a prepared SoundPlayer on the main
 * thread. fetch starts a new DownloadTask. doInBackground creates the temp file, opens either a
 * file or an HTTP connection depending on the Uri scheme, and streams the bytes into the file.
 * onPostExecute turns a non-null file into a loaded SoundPlayer for onLoaded, or calls onError
 * when the background step returned null.
 */
package app.render;

import agi.app.AGIBaseApplication;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.util2.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AudioFetcher
{
  public void fetch(Uri uri, DownloadListener listener, Context context)
  {
    // AsyncTask.execute has to be called on the main thread, which is also where onPostExecute,
    // and so the listener, then runs.
    new DownloadTask(uri, listener, context).execute();
  }

  public static class DownloadTask extends AsyncTask<Void, Void, File>
  {
    public final Uri uri;
    public final Context context;
    public final DownloadListener listener;

    public DownloadTask(Uri uri, DownloadListener listener, Context context)
    {
      this.uri = uri;
      this.listener = listener;
      this.context = context;
    }

    /**
     * Runs off the main thread. It returns the filled temp file, or null after any IOException so
     * that onPostExecute takes the onError branch.
     */
    @Override public File doInBackground(Void... params)
    {
      File file = null;

      try {
        file = createTempAudioFile();
        // A recording on the device comes as its path, and is copied as a download is.
        URLConnection urlConnection = uri.getScheme() == null ? new File(uri.getPath()).toURI().toURL().openConnection() : openConnection2();

        saveToFile(urlConnection, file);
      } catch (IOException e) {
        Logger.error(DownloadTask.class.getSimpleName(), e);
        // A failed download must not be reported as a loaded file
        if (file != null) {
          file.delete();
          file = null;
        }
      }

      return file;
    }

    public final File createTempAudioFile() throws IOException
    {
      // createTempFile puts a unique part between the prefix and the suffix, so concurrent fetches
      // get distinct files. The application context must be an AGIBaseApplication for the cast to
      // succeed.
      return File.createTempFile("temp", ".mp3", ((AGIBaseApplication) context.getApplicationContext()).getCacheDir());
    }

    public final HttpURLConnection openConnection2() throws IOException
    {
      URL url = new URL(uri.toString());
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      // Follows HTTP redirects and lets the response cache serve the body.
      urlConnection.setInstanceFollowRedirects(true);
      urlConnection.setUseCaches(true);

      return urlConnection;
    }

    public final void saveToFile(URLConnection urlConnection, File file)
      throws IOException
    {
      // Copies in 4096-byte chunks until read stops returning a positive count, which it does at
      // the end of the stream.
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      FileOutputStream fos = new FileOutputStream(file);
      byte[] buffer = new byte[4096];
      int read = 0;

      while ((read = in.read(buffer)) > 0) {
        fos.write(buffer, 0, read);
      }

      in.close();
      fos.close();
    }

    @Override public void onPostExecute(File result)
    {
      // A null result means the background step failed. Otherwise the player is prepared
      // synchronously here, before the listener receives it.
      if (result != null) {
        SoundPlayer player = new SoundPlayer(result);
        player.load();
        listener.onLoaded(player);
      } else {
        listener.onError();
      }
    }
  }

  public static interface DownloadListener
  {
    public void onLoaded(SoundPlayer audio);
    public void onError();
  }
}
