package app.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import app.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles export of the application database to the file system.  This class comes handy when you want to check
 * contents of the SQLite database created by the application.  The database file is copied to external storage.
 */
public class DatabaseExporter {
    public final String fileName;
    public final String databaseDirectory;

    /**
     * Create instance of database exporter
     *
     * @param fileName          name of file which will be created in file system
     * @param databaseDirectory directory relative to data directory, where database file is stored
     */
    public DatabaseExporter(Context context, String databaseDirectory, String fileName) {
        this.fileName = fileName;
        this.databaseDirectory = databaseDirectory;
    }

    /**
     * When external storage is not mounted, onFinish(false) is called at once on the calling
     * thread and onStart is never called.
     */
    public void export(ExportCallback callback) {
        if (isExternalStorageMounted()) {
            new ExportTask(callback).execute();
        } else {
            callback.onFinish(false);
        }
    }

    public final boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getFilePath() {
        return getDirectoryPath() + fileName;
    }

    /**
     * Joined without a separator, so databaseDirectory must start and end with "/". For example
     * "/data/app.client/databases/" under the data directory "/data" gives
     * "/data/data/app.client/databases/"; with the file name the path ends in
     * "/databases/AGIClient.db".
     */
    public String getDirectoryPath() {
        return Environment.getDataDirectory() + databaseDirectory;
    }

    public interface ExportCallback {
        void onStart();

        void onFinish(boolean result);
    }

    public abstract class BaseExportTask extends AsyncTask<Void, Void, Boolean> {
        public final ExportCallback callback;

        public BaseExportTask(ExportCallback callback) {
            this.callback = callback;
        }

        public void copyStream(InputStream is, OutputStream os) throws IOException {
            byte[] buffer = new byte[1024];
            int count;

            // Stops when read returns -1 at end of stream; the stream is drained in 1024-byte
            // chunks.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }

            os.flush();
            os.close();
            is.close();
        }

        @Override
        public void onPostExecute(Boolean result) {
            callback.onFinish(result);
        }

        @Override
        public void onPreExecute() {
            callback.onStart();
        }
    }

    public class ExportTask extends BaseExportTask {

        public ExportTask(ExportCallback callback) {
            super(callback);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                File databaseFile = new File(getFilePath());
                File directory = new File(
                        Environment.getExternalStorageDirectory(), "agi");

                // The result of mkdirs is not checked; a directory that could not be made shows up
                // as an IOException when the output file is opened.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // The copy keeps the database file's own name inside the "agi" folder. An existing
                // copy is truncated and overwritten by FileOutputStream.
                File exportFile = new File(directory, databaseFile.getName());
                exportFile.createNewFile();

                copyStream(new FileInputStream(databaseFile), new FileOutputStream(exportFile));

                return true;
            } catch (IOException e) {
                Logger.error("Database export failed." + e.getMessage());
                return false;
            }
        }
    }
}
