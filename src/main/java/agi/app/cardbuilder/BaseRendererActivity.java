/*
 * Loads a draft for preview, hands it to a subclass to render, and sends the user to the card
 * editor after a save or a failed load. loadDraft builds a DraftDecorator from the launching
 * intent if none exists, shows a progress dialog and starts a DraftLoader. The loader callbacks
 * move to the UI thread, clear the loading state, then call onDraftLoaded (store the draft, call
 * bindDraft) or onLoadFailed (open the editor). RendererCallback is the host for a save task: it
 * shows a message dialog while saving, and on success starts the file upload and opens the editor,
 * with saved state if it has any. onRestart reloads the draft if it has no content, and onStop
 * releases the renderer and the loader.
 */
package agi.app.cardbuilder;

import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.content.DraftDecorator;
import agi.app.dialog.MessageDialogFragment;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.draft.RelativeLayoutRenderer;
import app.draft.SaveDraftTask;
import app.ui.UploaderHolder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseRendererActivity extends BasePersistenceActivity {

    /**
     * getDraft and onSaved read the outer activity's draft field, so that field must be non-null
     * before a save starts.
     */
    public class RendererCallback implements SaveDraftTask.SaveDraftHost {

        /**
         * When this is null, onSaved calls openEditor; otherwise its extras are merged into the
         * editor intent.
         */
        public Bundle savedState;

        public RendererCallback() {
            super();
        }

        public RendererCallback(Bundle lastState) {
            super();
            savedState = lastState;
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public void onSaveStart() {
            MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
        }

        @Override
        public void onSaved() {
            MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
            // The application object must implement UploaderHolder or this cast throws. The upload
            // of the draft's files is started before the editor opens, so it runs whether or not
            // this activity finishes.
            UploaderHolder appWithUploader = (UploaderHolder) getApplication();
            appWithUploader.getUploader().uploadDecoratedFiles(draft);
            if (savedState != null) {
                openEditorWithState(savedState);
            } else {
                openEditor();
            }
        }

        @Override
        public void onError() {
            // Dialog changes are posted to the UI thread here, whereas onSaveStart and onSaved use
            // the fragment manager directly on whichever thread calls them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
                    showDialog(SAVE_ERROR);
                }
            });

        }

        @Override
        public Draft getDraft() {
            return draft.getDraft();
        }


    }
    
    /**
     * These are IDs for the showDialog/removeDialog API; onCreateDialog builds a dialog only for
     * SAVE_ERROR and returns null for the progress ID.
     */
    private static final int DRAFT_DOWNLOAD_PROGRESS_DIALOG = 100;
    private static final int SAVE_ERROR = 102;

    public DraftDecorator draft;
    public RelativeLayoutRenderer renderer;
    public DraftLoader downloadTask;

    /**
     * loading stops loadDraft from starting a second download; it is set just before the request
     * and cleared in both loader callbacks.
     */
    public boolean loading = false;
    public boolean paused = false;
    public ResetListener resetListener;

    /**
     * Opens the edit-card screen for the current draft and finishes this activity, but launches
     * nothing if the activity is already finishing. The page index comes from the launching intent
     * and defaults to 1 when that extra is absent.
     */
    public void openEditor() {
        resetRenderer();
        renderer = null;
        if (!isFinishing()) {
            Intent intent = draft.createIntentWithAction(
                    AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
            // CLEAR_TOP removes activities above an existing instance of the target in its task
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(
                    "agi.app.extras.page_index", getIntent().getIntExtra(
                            "agi.app.extras.page_index", 1));
            copyExtras(intent);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same as openEditor, except that state is merged after copyExtras, so a key present in both
     * keeps the value from state.
     */
    public void openEditorWithState(Bundle state) {
        resetRenderer();
        renderer = null;
        if (!isFinishing()) {
            Intent intent = draft.createIntentWithAction(
                    AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(
                    "agi.app.extras.page_index", getIntent().getIntExtra(
                            "agi.app.extras.page_index", 1));
            copyExtras(intent);
            if (state != null)
                intent.putExtras(state);
            startActivity(intent);
            finish();
        }
    }

    /**
     * runOnUiThread runs the block at once on the UI thread and queues it otherwise; the block
     * releases the renderer if one is set, then notifies the reset listener.
     */
    public void resetRenderer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.releaseResources();
                }
                if (resetListener != null)
                    resetListener.onReset();
            }
        });
    }

    public RelativeLayoutRenderer getRenderer() {
        return renderer;
    }

    public boolean isPaused() {
        return paused;
    }

    public abstract void bindDraft(DraftDecorator draft);

    /**
     * Reuses an existing decorator, so only the first call builds it from the intent; later
     * reloads refresh that same object.
     */
    public void loadDraft() {
        if (loading) {
            return;
        }
        if (draft == null) {
            draft = new DraftDecorator(getIntent());
        }

        // Each callback clears downloadTask and loading before dismissing the progress dialog, so
        // a new loadDraft is accepted from then on.
        downloadTask = new DraftLoader(new DraftLoaderCallback() {
            @Override
            public void onDraftLoaded(final Draft draft) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadTask = null;
                        loading = false;
                        removeDialog(DRAFT_DOWNLOAD_PROGRESS_DIALOG);
                        // This qualified call reaches the activity's onDraftLoaded rather than the
                        // callback method of the same name.
                        BaseRendererActivity.this.onDraftLoaded(draft);
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadTask = null;
                        loading = false;
                        removeDialog(DRAFT_DOWNLOAD_PROGRESS_DIALOG);
                        onLoadFailed();
                    }
                });
            }
        });
        showDialog(DRAFT_DOWNLOAD_PROGRESS_DIALOG);
        loading = true;
        // The decorator's id selects which draft to fetch; the result comes back through the
        // callback above.
        downloadTask.loadDraftForPreview(getApplicationContext(), draft.getDraftId());
    }

    /**
     * When the preview cannot be loaded, the user goes straight to the editor; subclasses may
     * override this.
     */
    public void onLoadFailed() {
        openEditor();
    }

    public void onDraftLoaded(Draft downloaded) {
        draft.setDraft(downloaded);
        bindDraft(draft);
    }

    /**
     * Requires draft to be non-null, which the first loadDraft call ensures; a decorator without
     * loaded content starts a new download.
     */
    public void ensureDraft() {
        if (draft.getDraft() == null) {
            loadDraft();
        }
    }

    public void setResetListener(
            ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setRenderer(RelativeLayoutRenderer renderer) {
        this.renderer = renderer;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * OK only dismisses the error dialog; Cancel also leaves the preview and opens the editor.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case SAVE_ERROR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_dialog_title_save_error).setMessage(
                        R.string.alert_dialog_msg_save_error)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeDialog(SAVE_ERROR);
                                    }
                                }).setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeDialog(SAVE_ERROR);
                                        openEditor();
                                    }
                                });

                return (builder.create());
        }

        return null;
    }

    @Override
    public void onPause() {
        // Sets the flag before the superclass pause so that isPaused already returns true during
        // it.
        setPaused(true);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ensureDraft();
    }

    @Override
    public void onStop() {
        // Frees renderer resources and releases any pending loader once the activity is hidden;
        // onRestart reloads the draft if needed.
        resetRenderer();
        if (downloadTask != null) {
            downloadTask.release();
        }
        super.onStop();
    }

    /**
     * Called on the UI thread each time resetRenderer's block runs.
     */
    public interface ResetListener {
        void onReset();
    }
}
