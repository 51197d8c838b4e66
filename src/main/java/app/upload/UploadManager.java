/*
 * Sends a draft's images or size metadata through the shared ApiClient and turns the result into
 * state flags, a broadcast and listener calls. Both upload paths hand over the same callback
 * field, which calls handleSuccess or handleError. Each handler sets finished, updates succeeded
 * and failed, broadcasts UPLOAD_COMPLETE or UPLOAD_ERROR, then notifies each listener. Only
 * succeeded is ever reset, through resetSucceeded, so finished and failed stay true once set, even
 * after a later success.
 */
package app.upload;

import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.content.DraftDecorator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.client.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadManager {

    public interface UploadListener {

        void onSuccess();

        void onError();
    }

    public final Context context;

    public boolean succeeded = false;
    public boolean finished = false;
    public boolean failed = false;

    /**
     * This stays null unless it is assigned from outside. Both handlers skip notification while it
     * is null.
     */
    public ArrayList<UploadListener> listeners;

    public UploadManager(final Context context) {
        this.context = context;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public boolean isFinished() {
        return finished;
    }

    public void resetSucceeded() {
        succeeded = false;
    }

    public void handleSuccess() {
        finished = true;
        succeeded = true;
        final Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE));
        // The broadcast goes out before any listener is notified.
        context.sendBroadcast(intent);

        if (listeners != null) {
            for (final UploadListener listener : listeners) {
                listener.onSuccess();
            }
        }
    }

    public void handleError() {
        finished = true;
        failed = true;
        succeeded = false;
        final Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR));
        context.sendBroadcast(intent);

        if (listeners != null) {
            for (final UploadListener listener : listeners) {
                listener.onError();
            }
        }
    }

    /**
     * One callback instance is shared by every upload, so all uploads update the same three flags.
     */
    public final ApiClient.Callback<Void> callback =new ApiClient.Callback<Void>() {
        @Override
        public void onSuccess(final Void aVoid) {
            handleSuccess();
        }

        @Override
        public void onError(final int code, final String status, final String message) {
            handleError();
        }
    };

    public void uploadFiles(final Draft draft, final List<Uri> images) {
        final ApiClient client = ApiClient.getInstance(context);
        client.uploadFiles(draft, images, callback);
    }

    public void uploadDecoratedFiles(final DraftDecorator decorator) {
        uploadFiles(decorator.getDraft(), decorator.getImageUris());
    }

    public void uploadMetadata(final Draft draft) {

        final Map<Integer, List<Integer>> sizeMap = new HashMap<Integer, List<Integer>>();
        final List<Integer> thumbs = new ArrayList<Integer>();

        // Modern products get their own two-number list for each of keys 1 to 4, such as [374,
        // 518] for key 1, plus thumbs 2 and 3. Other products get [428, 570] for all four keys and
        // an empty thumbs list.
        if (draft.getProduct().isModernProduct()) {

            sizeMap.put(1, Arrays.asList(374, 518));
            sizeMap.put(2, Arrays.asList(367, 518));
            sizeMap.put(3, Arrays.asList(367, 518));
            sizeMap.put(4, Arrays.asList(374, 518));

            thumbs.add(2);
            thumbs.add(3);
        }
        else {

            sizeMap.put(1, Arrays.asList(428, 570));
            sizeMap.put(2, Arrays.asList(428, 570));
            sizeMap.put(3, Arrays.asList(428, 570));
            sizeMap.put(4, Arrays.asList(428, 570));
        }

        final ApiClient client = ApiClient.getInstance(context);
        client.uploadMetadata(draft, sizeMap, thumbs, callback);
    }

    public void uploadDecoratedMetadata(final DraftDecorator decorator) {
        uploadMetadata(decorator.getDraft());
    }
}
