/*
 * Base for activities that show a rendered card draft and can hand the user back to the card
 * editor. startSaving asks a DraftLoader to load the draft by its id, showing dialog 100
 * meanwhile. On success the result goes through onSaveSuccess into the decorator and then to the
 * subclass's onDraftSaved. On failure onSaveCancelled reopens the editor. DraftDialogCallback lets
 * a SaveDraftTask drive the same progress and error dialogs. Lifecycle hooks release the renderer
 * on pause, start a load on restart when no draft is held, and release a pending loader on stop.
 */
package com.callelin.cardbuilder;

import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.cardbuilder.BasePersistenceActivity;
import agi.app.content.DraftDecorator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;

import app.draft.RelativeLayoutRenderer;
import app.draft.SaveDraftTask;

import com.callelin.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class BaseRendererActivity extends BasePersistenceActivity {
    public interface FinishListener {
        void onFinish();
    }

    public DraftDecorator draftDecorator;

    public RelativeLayoutRenderer renderer;

    public DraftLoader draftSaver;

    public FinishListener finishListener;
    public boolean saveInProgress = false;
    public boolean paused = false;

    public void openEditor() {
        // When called on the UI thread, runOnUiThread runs the release at once, so the renderer is
        // released before the next line drops the reference.
        releaseResources();
        renderer = null;
        if (!isFinishing()) {
            Intent i = draftDecorator.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
            // CLEAR_TOP brings an existing editor forward instead of stacking a new one, and this
            // activity then finishes itself.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            copyExtras(i);
            startActivity(i);
            finish();
        }
    }

    /**
     * Host for a SaveDraftTask: it shows dialog 100 while saving and reopens the editor once
     * saving succeeds; on error it swaps the progress dialog for error dialog 102.
     */
    public class DraftDialogCallback implements SaveDraftTask.SaveDraftHost {

        /**
         * Optional extras passed on to the editor after a successful save; the no-argument
         * constructor leaves them null, which selects plain openEditor.
         */
        public Bundle extras;

        public DraftDialogCallback() {}

        public DraftDialogCallback(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public void onSaveStart() {
            showDialog(100);
        }

        @Override
        public Draft getDraft() {
            return draftDecorator.getDraft();
        }

        @Override
        public void onSaved() {
            removeDialog(100);
            if (extras != null) {
                openEditorWithExtras(extras);
            } else {
                openEditor();
            }
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public void onError() {
            // Dialogs are touched on the UI thread because the error callback may arrive from
            // another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDialog(100);
                    showDialog(102);
                }
            });
        }
    }

    public void openEditorWithExtras(Bundle extras) {
        releaseResources();
        renderer = null;
        if (!isFinishing()) {
            Intent i = draftDecorator.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            copyExtras(i);
            // Intent.putExtras merges the bundle after copyExtras, so keys present in both take
            // the value from extras.
            if (extras != null) {
                i.putExtras(extras);
            }
            startActivity(i);
            finish();
        }
    }

    public void releaseResources() {
        // Posted to the UI thread so the renderer and the finish listener are handled there
        // whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.releaseResources();
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    /**
     * The view the renderer placed for the page's first element of the given type (TextElement,
     * ImageSource or PathContainer): each element's view carries the element as its tag, and
     * holders tagged "clipping" are searched too. Null when the page has no such element.
     */
    public static View findElementView(ViewGroup page, Class<?> type) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (type.isInstance(child.getTag())) {
                return child;
            }
            // A holder tagged "clipping" is cast to ViewGroup, so such a tag must only sit on a
            // ViewGroup. Children are searched in order, and each holder is searched as it is
            // reached, so the first match in that depth-first order wins.
            if ("clipping".equals(child.getTag())) {
                View found = findElementView((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public RelativeLayoutRenderer getRenderer() {
        return renderer;
    }

    public boolean isPaused() {
        return paused;
    }

    public void startSaving() {
        // A second call while a load is pending returns here, because saveInProgress is set before
        // loadDraftForPreview starts and is only cleared in a callback.
        if (saveInProgress) {
            return;
        }

        draftSaver = new DraftLoader(new DraftLoaderCallback() {

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both callbacks clear draftSaver, so onStop releases only a loader that
                        // is still pending.
                        draftSaver = null;
                        saveInProgress = false;
                        removeDialog(100);
                        onSaveCancelled();
                    }
                });
            }

            @Override
            public void onDraftLoaded(final Draft draft) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        draftSaver = null;
                        saveInProgress = false;
                        removeDialog(100);
                        onSaveSuccess(draft);
                    }
                });
            }

        });
        // Dialog 100 stays up until one of the callbacks above removes it.
        showDialog(100);
        saveInProgress = true;
        draftSaver.loadDraftForPreview(getApplicationContext(), draftDecorator.getDraftId());
    }

    public void onSaveCancelled() {
        openEditor();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only error dialog 102 is built here; any other id gets null.
        switch (id) {
            case 102:
                return new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.dialog_title_draft_error)
                        .setMessage(R.string.dialog_message_draft_error)
                        .setPositiveButton(R.string.keep_designing, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(102);
                            }
                        })
                        .setNegativeButton(R.string.cool_open_card, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(102);
                                openEditor();
                            }
                        })
                        .create();
        }
        return null;
    }

    public void onSaveSuccess(Draft draft) {
        // The loaded draft replaces the decorator's draft before the subclass hook runs, so
        // onDraftSaved sees it through draftDecorator.
        draftDecorator.setDraft(draft);
        onDraftSaved();
    }

    public abstract void onDraftSaved();

    @Override
    public void onPause() {
        // Releasing the renderer and setting the paused flag happen before super.onPause.
        releaseResources();
        setPaused(true);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After coming back from stopped, a load starts only when the decorator holds no draft.
        // The saveInProgress guard keeps it from overlapping a pending one.
        saveIfMissing();
    }

    public void saveIfMissing() {
        if (draftDecorator.getDraft() == null) {
            startSaving();
        }
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setRenderer(RelativeLayoutRenderer renderer) {
        this.renderer = renderer;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void onStop() {
        if (draftSaver != null) {
            draftSaver.release();
        }
        super.onStop();
    }

    @Override
    public String getActivityName() {
        return "BaseRendererActivity";
    }

}
