/*
 * Supplies a fixed context and draft to SaveDraftTask and only writes to the log at the start of
 * the save, on success and on failure; it takes no other action on any of these events.
 */
package app.draft;

import agi.apiclient.content.Draft;

import android.content.Context;

import app.util2.Logger;

public class DraftSaveHostImpl implements SaveDraftTask.SaveDraftHost {

    public final Context context;
    public final Draft draft;

    public DraftSaveHostImpl(final Context context, final Draft draft) {
        this.context = context;
        this.draft = draft;
    }

    @Override
    public void onSaveStart() {
        Logger.debug("Saving draft.");
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Draft getDraft() {
        return draft;
    }

    @Override
    public void onSaved() {
        Logger.debug("Saved draft.");
    }

    @Override
    public void onError() {
        Logger.error("Could not save draft");
    }
}
