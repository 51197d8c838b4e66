/*
 * Uploads media and images, and starts attaching images to a draft and saving it. Single uploads
 * go through ApiClient.upload to the session's "upload-media" or "upload-image" endpoint.
 * FileUploadCallback turns the upload response into the URL from its Location header. attachImages
 * hands the local images to ImageUploader. submitWithProduct first loads the draft's product
 * content, then runs DraftSaveTask with it.
 */
package app.api;

import agi.apiclient.content.Draft;

import android.content.Context;
import android.net.Uri;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.Result;
import app.client.ApiClient.Callback;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MediaApi {

    /**
     * Reports the Location URL captured during parsing, not the response body; url stays null if
     * the response had no Location header.
     */
    public static class FileUploadCallback extends ApiCallback {

        public final Callback<String> callback;
        public String url;

        public FileUploadCallback(Context context, Callback<String> callback) {
            super(context, callback);
            this.callback = callback;
        }

        @Override
        public void onRedirect(String url) {
            // Called from ApiRequest.parseNetworkResponse before onResponse, so url is set by the
            // time onResponse reads it.
            this.url = url;
        }

        @Override
        public void onResponse(JSONObject response) {
            callback.onSuccess(url);
        }
    }

    public final ApiSession session;

    public MediaApi(ApiSession session) {
        this.session = session;
    }

    public void attachImages(final Draft draft, final List<Uri> localImagePaths,
            final Callback<Void> callback) {

        ImageUploader imageCallback =
                new ImageUploader(session.getContext(), this, draft, localImagePaths, callback);

        imageCallback.startUploads();
    }

    public void submitWithProduct(final Draft draft,
            final Map<Integer, List<Integer>> personalizationsMap,
            final List<Integer> shownPersonalizationsList, final Callback<Void> callback) {

        ContentPresenter presenter = new ContentPresenter(session.getContext());

        // The product number is passed as a string id, and saving starts only after its content
        // has loaded.
        presenter.fetchContent(String.valueOf(draft.getProductNumber()), new ContentCallbackAdapter() {
            @Override
            public void onContentLoaded(ContentItem contentItem) {
                DraftSaveTask saveTask = new DraftSaveTask(session.getContext(), MediaApi.this,
                        draft, personalizationsMap, shownPersonalizationsList, callback);
                saveTask.execute(contentItem);
            }

            @Override
            public void onError(Result result) {
                // The presenter's result code becomes the status reported to the caller.
                callback.onError(result.getCode(), "ProductLoadFailure", "Could not load product data.");
            }
        });
    }

    /**
     * Uploads a single media file to the API service.
     *
     * @param localPath The file path on the device
     * @param callback A callback to notify the caller of success or failure
     */
    public void uploadMedia(Uri localPath, Callback<String> callback) {
        FileUploadCallback uploadCallback = new FileUploadCallback(session.getContext(), callback);

        String uploadUrl = session.getEndpoint("upload-media");

        // The Uri's path is the file's: a plain path or a file URI.
        session.getApiClient().upload(uploadUrl, new File(localPath.getPath()), uploadCallback);
    }

    public void uploadImage(Uri localPath, Callback<String> callback) {
        FileUploadCallback uploadCallback = new FileUploadCallback(session.getContext(), callback);

        String uploadUrl = session.getEndpoint("upload-image");

        session.getApiClient().upload(uploadUrl, new File(localPath.getPath()), uploadCallback);
    }

}
