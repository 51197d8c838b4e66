/*
 * Uploads a list of image URIs one at a time, each upload started from the previous one's success
 * callback, and collects a map from encoded local URI to encoded returned URL. When the list is
 * done, the map is merged into the draft's IMAGE_UPLOAD personalization, which is stored as a JSON
 * string, and the draft is saved. The caller's callback gets success only after the save reports
 * it.
 */
package app.api;

import agi.apiclient.content.Draft;

import android.content.Context;
import android.net.Uri;

import app.client.ApiClient.Callback;
import app.util2.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a list of images, then saves them as part of a draft.
 */
public class ImageUploader {

    /**
     * JSON where the keys are the local URIs that were uploaded.
     */
    private final JSONObject jsonResults = new JSONObject();

    private final MediaApi uploadClient;
    private final List<Uri> imageUris;
    private final Draft draft;
    private final Callback<Void> callback;
    private final Context context;

    /**
     * Index of the next URI to upload; it advances only after a successful upload.
     */
    private int uploadIndex = 0;

    /**
     * Sets properties to upload the images and save upload results to the given draft.
     */
    public ImageUploader(Context context, MediaApi uploadClient, Draft draftUrl,
                         List<Uri> imageUris, Callback<Void> callback) {
        this.uploadClient = uploadClient;
        this.context = context;
        this.imageUris = imageUris;
        this.draft = draftUrl;
        this.callback = callback;
    }

    private String urlEncode(String string) {
        String encoded = string;
        try {
            encoded = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 not found, use unencoded
        }
        return encoded;
    }

    /**
     * Begins the upload process.
     */
    public void startUploads() {
        // An empty list goes directly to saving an empty result set.
        uploadNextImage();
    }

    private void reportUploadFailure(String message) {
        Logger.error(String.format("Image upload error: %s", message));
        callback.onError(0, "ImageUploadFailure", message);
    }

    private void saveImageUploads(JSONObject results) {
        try {
            JSONObject jsonPersonalizations = draft.getPersonalizations();

            // Update existing JSON if it exists.
            if (jsonPersonalizations.has("agi.content.actions.IMAGE_UPLOAD")) {
                // The stored value is a string, so it is parsed into an object; keys from this run
                // overwrite matching keys already there, and other keys are kept.
                JSONObject imageUploads = new JSONObject(jsonPersonalizations.getString(
                        "agi.content.actions.IMAGE_UPLOAD"));
                Iterator<String> keys = results.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    imageUploads.put(key, results.get(key));
                }
                draft.putPersonalization("agi.content.actions.IMAGE_UPLOAD",
                        imageUploads.toString());

                // Otherwise create a new field.
            } else {
                draft.putPersonalization("agi.content.actions.IMAGE_UPLOAD",
                        results.toString());
            }

            // Save the new draft.
            draft.saveDraftWithCallback(context, new Draft.SaveListener() {
                @Override
                public void onSaved() {
                    callback.onSuccess(null);
                }

                @Override
                public void onSaveFailed() {
                    reportUploadFailure("Could not save draft.");
                }
            });
        } catch (JSONException e) {
            reportUploadFailure(e.getMessage());
        }
    }

    private void uploadNextImage() {
        if (uploadIndex < imageUris.size()) {
            final Uri uri = imageUris.get(uploadIndex);
            this.uploadClient.uploadImage(uri, new Callback<String>() {
                @Override
                public void onError(int statusCode, String type, String message) {
                    // Upload errors are passed on with their original status code and type, and
                    // unlike reportUploadFailure they are not logged.
                    callback.onError(statusCode, type, message);
                }

                @Override
                public void onSuccess(String url) {
                    if (url == null) {
                        reportUploadFailure("No URL returned for " + uri);
                        return;
                    }
                    try {
                        // Both sides are URL-encoded, so keys look like content%3A%2F%2F...
                        // instead of raw URIs.
                        jsonResults.put(urlEncode(uri.toString()), urlEncode(url));
                    } catch (JSONException e) {
                        reportUploadFailure(e.getMessage());
                    }

                    uploadIndex++;
                    uploadNextImage();
                }
            });
        } else {
            saveImageUploads(jsonResults);
        }
    }

}
