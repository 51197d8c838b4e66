/*
 * Loads one draft by the id stored in its arguments and hands it to the attaching activity, which
 * must implement DraftLoaderCallback. onStart starts a load while no draft is held, and onStop
 * releases a loader that is still running. The loader's callbacks move to the UI thread before
 * clearing the loader and the loading flag and, on success, caching the draft. A cached draft is
 * not loaded again on later starts, while a load interrupted by onStop starts over on the next
 * onStart.
 */
package com.callelin.content;

import agi.apiclient.content.Draft;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;

/**
 * A headless fragment which loads the specified draft from the bundle and passes the draft to the
 * attaching activity when done.
 */
public class DraftLoaderFragment extends Fragment {
    /** The draft loader. */
    public DraftLoader loader;
    /** The draft. */
    public Draft draft;
    /** The activity listener callback. */
    public DraftLoaderCallback callback;
    /** A draft loading flag. */
    public boolean loadingDraft = false;

    /**
     * Returns a new instance of this fragment.
     * @return the fragment
     */
    public static DraftLoaderFragment newInstance(final long draftId) {
        // The id goes into the arguments bundle so it survives the fragment being recreated.
        final DraftLoaderFragment fragment = new DraftLoaderFragment();
        final Bundle args = new Bundle();
        args.putLong("agi.app.extras.draft_id", draftId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Returns the draft id from the arguments, or -1 if there is none. */
    public long getDraftId() {
        // Returns -1 when the arguments lack the id; loadDraft then skips the request.
        if (getArguments() != null && getArguments().containsKey("agi.app.extras.draft_id")) {
            return getArguments().getLong("agi.app.extras.draft_id");
        }
        return -1L;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails fast with a ClassCastException that names the activity when it does not implement
        // the callback.
        try {
            callback = (DraftLoaderCallback) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDraftLoadedCallback");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (draft == null) {
            loadDraft(callback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting loadingDraft along with releasing the loader lets the next onStart begin a
        // fresh load.
        if (loader != null) {
            loader.release();
            loader = null;
            loadingDraft = false;
        }
    }

    /** Loads a draft and passes resulting draft into callback. */
    public final void loadDraft(final DraftLoaderCallback listener) {
        // Prevents a second concurrent load; the flag is cleared by either callback or by onStop.
        if (loadingDraft) {
            return;
        }
        loader =
                new DraftLoader(
                        new DraftLoaderCallback() {

                            @Override
                            public void onFailed() {
                                // Both outcomes are delivered on the UI thread, so the field
                                // updates and the listener call run there.
                                getActivity()
                                        .runOnUiThread(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        loader = null;
                                                        loadingDraft = false;
                                                        if (listener != null) {
                                                            listener.onFailed();
                                                        }
                                                    }
                                                });
                            }

                            @Override
                            public void onDraftLoaded(final Draft draft) {
                                getActivity()
                                        .runOnUiThread(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        loader = null;
                                                        loadingDraft = false;
                                                        // Caching the draft here is what makes later onStart
                                                        // calls skip loading.
                                                        DraftLoaderFragment.this.draft = draft;
                                                        if (listener != null) {
                                                            listener.onDraftLoaded(draft);
                                                        }
                                                    }
                                                });
                            }
                        });
        // Set after the loader is created and before the request starts, and set even when there
        // is no valid id.
        loadingDraft = true;
        if (getDraftId() > -1L) {
            loader.loadDraftForPreview(getActivity(), getDraftId());
        }
    }
}
