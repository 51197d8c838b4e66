/*
 * Saves a host's draft in the background and reports the outcome to the host. doInBackground
 * starts the save. If neither SaveListener callback has set finished and the draft no longer
 * reports a running save, onPostExecute reports success itself. The finished flag stops
 * onPostExecute from reporting after Draft has already called back.
 */
package app.draft;

import agi.apiclient.content.Draft;

import android.content.Context;
import android.os.AsyncTask;

import app.util2.Logger;

public class SaveDraftTask extends AsyncTask<Void, Void, Boolean> implements Draft.SaveListener {

    public interface SaveDraftHost {

        void onError();

        void onSaved();

        void onSaveStart();

        Context getContext();

        Draft getDraft();
    }

    public SaveDraftHost host;
    public boolean finished = false;

    public SaveDraftTask(final SaveDraftHost host) {
        this.host = host;
    }

    // Event from AsyncTask.
    @Override
    public Boolean doInBackground(Void... params) {

        Draft draft = host.getDraft();
        draft.saveDraftWithCallback(host.getContext(), this);
        // True means the save is still running, so its result must come later through onSaved or
        // onSaveFailed.
        return draft.isSaving();
    }

    @Override
    public void onPostExecute(Boolean isSaving) {
        if (!finished && !isSaving) {
            onSaved();
        }
    }

    // Event from AsyncTask.
    @Override
    public void onPreExecute() {
        host.onSaveStart();
    }

    // Event from Draft. (SaveListener)
    @Override
    public void onSaveFailed() {
        Logger.printError("SaveDraftTask", "Save draft error.");
        finished = true;
        host.onError();
    }

    // Event from Draft. (SaveListener)
    @Override
    public void onSaved() {
        finished = true;
        host.onSaved();
    }
}
