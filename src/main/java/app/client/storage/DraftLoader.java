/*
 * Loads one saved draft by id from the drafts content provider on a background task and reports
 * the result to a DraftLoaderCallback. Each loader serves a single load. loadDraft or
 * loadDraftForPreview picks a RetryCallback for the step after the query, DraftQueryTask builds
 * the Draft from the first row, and onPostExecute either reports failure or runs that step. The
 * done and released flags make the callback fire at most once, and never after release.
 */
package app.client.storage;

import agi.apiclient.content.Draft;
import agi.apiclient.content.DraftsProvider;
import agi.product.RenderableProduct;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.util2.Logger;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * Draft loader implementation used to load/show draft details.
 */
public class DraftLoader {
    /**
     * Holds the built draft between the query and notifyLoaded, which clears it after handing it
     * on.
     */
    public Draft draft;
    public DraftLoaderCallback listener;
    /**
     * Set when a load starts and never reset, so checkNotReused rejects a second load on the same
     * instance.
     */
    public boolean loading = false;
    public RetryCallback retryCallback;
    public boolean done = false;
    public boolean released = false;

    public DraftLoader(DraftLoaderCallback listener) {
        this.listener = listener;
    }

    /**
     * A loader can start a load only while it has a listener, has not begun loading and has not
     * been released.
     */
    public final void checkNotReused() {
        if (listener == null || loading || released) {
            throw new IllegalStateException("Can not reuse loader");
        }
    }

    /**
     * A task already running still finishes, but every notification path then returns early, and
     * the loader stops referencing the listener.
     */
    public final void release() {
        released = true;
        listener = null;
    }

    public final void loadDraftForPreview(final Context context, long draftId) {
        checkNotReused();

        loading = true;
        // The preview path must load the draft's file before reporting, so its follow-up step does
        // that and reports from the file load's callbacks.
        retryCallback = new RetryCallback() {
            @Override
            public void retry() {
                previewDraft(context);
            }
        };

        startDraftQuery(context, draftId);
    }

    public final void startDraftQuery(Context context, long draftId) {
        if (released) {
            return;
        }

        // The query runs off the main thread, and AsyncTask delivers onPostExecute back on the
        // main thread.
        new DraftQueryTask(draftId, context).execute();
    }

    /**
     * Builds a draft from the current row of the cursor.
     */
    public final Draft buildDraft(Cursor cursor, int position) {
        if (released) {
            return null;
        }

        Draft draft;
        int col;

        // Columns are looked up by name, so their order in the projection does not matter.
        col = cursor.getColumnIndex("recipients");
        String recipients = cursor.getString(col);

        col = cursor.getColumnIndex("sender");
        String sender = cursor.getString(col);

        col = cursor.getColumnIndex("product_number");
        int productNumber = cursor.getInt(col);

        col = cursor.getColumnIndex("personalizations");
        String personalizations = cursor.getString(col);

        col = cursor.getColumnIndex("attachments");
        String attachments = cursor.getString(col);

        col = cursor.getColumnIndex("delivery_date");
        String deliverDate = cursor.getString(col);

        col = cursor.getColumnIndex("cc_sender");
        String ccSender = cursor.getString(col);

        col = cursor.getColumnIndex("_id");
        long id = cursor.getLong(col);

        col = cursor.getColumnIndex("timestampCreated");
        // The column is declared as String; SQLite keeps the long as written.
        long timestampCreated = cursor.getLong(col);

        col = cursor.getColumnIndex("commit_url");
        String commitUrl = cursor.getString(col);

        col = cursor.getColumnIndex("appstore_receipt");
        String receipt = cursor.getString(col);

        col = cursor.getColumnIndex("appstore_signature");
        String signature = cursor.getString(col);

        draft = new Draft(
                id,
                recipients,
                sender,
                productNumber,
                personalizations,
                attachments,
                deliverDate,
                ccSender,
                timestampCreated);

        if (commitUrl != null) {
            draft.setCommitUrl(Uri.parse(commitUrl));
        }

        // A receipt is attached only when it is non-empty. A JSONException while parsing it is
        // logged, and the draft is returned without a receipt.
        if (receipt != null && !"".equals(receipt)) {
            try {
                draft.setReceipt(new Purchase(receipt, signature));
            } catch (JSONException e) {
                Logger.error(String.format("Could not set purchase %s", e.getMessage()));
            }
        }

        return draft;
    }

    public final void loadDraft(final Context context, long draftId) {
        checkNotReused();

        loading = true;
        // A plain load needs nothing beyond the row, so its follow-up step reports success
        // directly.
        retryCallback = new RetryCallback() {
            @Override
            public void retry() {
                notifyLoaded();
            }
        };

        startDraftQuery(context, draftId);
    }

    public final void previewDraft(Context context) {
        if (released) {
            return;
        }

        // Both outcomes of the file load end in a notify method, so the listener still hears
        // exactly one result.
        draft.loadFromFile(context, new Draft.LoadListener() {
            @Override
            public void onLoadFailed() {
                notifyFailed();
            }

            @Override
            public void onLoaded(RenderableProduct rp) {
                notifyLoaded();
            }
        });
    }

    public final void notifyFailed() {
        if (done || released) {
            return;
        }

        done = true;
        if (listener != null) {
            listener.onFailed();
        }
    }

    public final void notifyLoaded() {
        if (done || released) {
            return;
        }

        done = true;
        if (listener != null) {
            listener.onDraftLoaded(draft);
        }

        // Clearing the field means the loader no longer holds the draft once the listener has it.
        this.draft = null;
    }

    public class DraftQueryTask extends AsyncTask<Void, Void, Draft> {
        public final long draftId;
        public final Context appContext;
        public final ContentResolver resolver;

        public DraftQueryTask(long draftId, Context context) {
            this.draftId = draftId;
            this.appContext = context.getApplicationContext();
            this.resolver = appContext.getContentResolver();
        }

        @Override
        public Draft doInBackground(Void... objects) {
            // Appends the id as the last path segment; for example, id 42 gives the provider's
            // content URI followed by "/42".
            Uri draftUri = ContentUris.withAppendedId(
                    DraftsProvider.getContentUri(appContext),
                    draftId);

            Cursor cursor = resolver.query(draftUri, Draft.columnNames, null, null, null);
            Draft result = null;
            // An empty result leaves null, which onPostExecute turns into onFailed.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = buildDraft(cursor, 0);
            }

            cursor.close();
            return result;
        }

        @Override
        public void onPostExecute(Draft draft) {
            // If the loader was released, or already reported, while the query ran, the result is
            // dropped.
            if (done || released) {
                return;
            }

            if (draft == null) {
                notifyFailed();
            } else {
                DraftLoader.this.draft = draft;
                // Runs the step chosen by the load method: a direct report for loadDraft, or a
                // file load and then a report for loadDraftForPreview.
                retryCallback.retry();
            }
        }
    }

    public interface RetryCallback {
        void retry();
    }
}
