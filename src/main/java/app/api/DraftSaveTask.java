/*
 * Turns a draft's pages into saved personalization values through a chain of steps, where each
 * step is started by the previous step's callback. doInBackground renders customized pages to
 * private PNG files and uses the stock backgrounds for the other pages, putting both into the
 * shared results map keyed by page. Next it walks the attachments and uploads audio, then uploads
 * every local page path in results and replaces it with the returned URL. Last, a new thread fills
 * the main SVG template, adds finishing flags, writes all results into the draft and saves it. A
 * failure goes to the callback's onError and stops the chain.
 */
package app.api;

import agi.apiclient.content.Draft;
import agi.product.RenderableProduct;
import agi.app.cardbuilder.PageBackgroundStyle;
import app.client.storage.Attachment;
import app.catalog.ContentItem;
import app.client.ApiClient.Callback;
import app.design.page.PageContext;
import app.render3.PageRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's draft to their account.
 * <p/>
 * This task does the following:
 * 1. Renders each customized page and persists the rendered images locally.
 * 2. Uploads the draft's audio attachments to the server.
 * 3. Uploads all the local page images to the server.
 * 4. Updates the draft's personalizations with the server image urls and saves the draft.
 */
public class DraftSaveTask extends AsyncTask<ContentItem, Void, Void> {

    private final MediaApi uploadClient;
    private final RenderableProduct product;
    private final Context context;
    private final Map<Integer, List<Integer>> pageDimensions;
    private final Draft draft;
    private final List<Integer> customizedPageNumbers;
    /**
     * Each page key's value starts as a local file path or background value and ends as the
     * uploaded URL; the filled SVG gets its own key. writeDraftFields writes every entry into the
     * draft as a personalization.
     */
    private final HashMap<String, String> results = new HashMap<>();
    private final Callback<Void> callback;

    /**
     * Shared cursor: it first indexes the draft's attachments, then is reset to index pageKeys, so
     * the two phases must run one after the other.
     */
    private int pageIndex;
    /**
     * Snapshot of results' keys taken before uploading, which fixes the upload order while put
     * calls replace paths with URLs.
     */
    private List<String> pageKeys;

    public DraftSaveTask(Context context, MediaApi uploadClient, Draft draft,
                         Map<Integer, List<Integer>> pageDimensions,
                         List<Integer> customizedPageNumbers,
                         Callback<Void> callback) {
        this.draft = draft;
        this.product = draft.getProduct();
        this.uploadClient = uploadClient;
        this.context = context;
        this.pageDimensions = pageDimensions;
        this.customizedPageNumbers = customizedPageNumbers;
        this.callback = callback;
    }

    private void notifySuccess() {
        callback.onSuccess(null);
    }

    /**
     * Entry to the page-upload phase; with no keys at all it goes straight to the final rendering
     * thread.
     */
    private void startPageUploads() {
        pageIndex = 0;
        pageKeys = new ArrayList<>(results.keySet());

        if (pageKeys.size() > 0) {
            uploadNextPage();
        } else {
            renderPagesInBackground();
        }
    }

    private void uploadImage(final String key, final String path) {
        Uri uri = Uri.parse(path);
        uploadClient.uploadImage(uri, new Callback<String>() {
            @Override
            public void onSuccess(final String url) {
                if (url == null) {
                    reportFailure("No URL returned for " + path);
                    return;
                }
                // Replacing the path with the URL means the draft later stores the server copy,
                // not the local file.
                results.put(key, url);

                File file = new File(path);
                boolean exists = (file.exists());
                // The files were created with openFileOutput under their bare name, so deleteFile
                // takes the name, not the full path.
                if (exists)
                    context.deleteFile(file.getName());
                uploadNextPage();
            }

            @Override
            public void onError(int statusCode, String type, String message) {
                reportFailure(message);
            }
        });
    }

    public String pageKey(PageContext page) {
        return Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber(page.getPageNumber());
    }

    /**
     * Reads the attachment at pageIndex; handleItem advances the index, so each call moves one
     * item forward until the list ends and page uploads begin.
     */
    private void processNextItem() {
        JSONArray attachments = draft.getAttachments();

        if (pageIndex < attachments.length()) {
            try {
                JSONObject jsonAttachment = attachments.getJSONObject(pageIndex);
                Attachment attachment = new Attachment(jsonAttachment);
                handleItem(attachment);
            } catch (JSONException e) {
                reportFailure(e.getMessage());
            }
        } else {
            startPageUploads();
        }
    }

    private void uploadNextPage() {
        if (pageIndex < pageKeys.size()) {
            String key = pageKeys.get(pageIndex);
            String path = results.get(key);
            pageIndex++;
            // Values that are already http or https URLs are skipped, and the recursion moves on
            // to the next key.
            if (isLocalPath(path)) {
                uploadImage(key, path);
            } else {
                uploadNextPage();
            }
        } else {
            renderPagesInBackground();
        }
    }

    private void addDigitalFinishings(boolean hasGlitter, boolean hasFoil) {
        // Example: glitter and foil give "glitter,foil"; glitter alone gives "glitter," with its
        // trailing comma; with neither, nothing is written.
        String finishingString = "";
        if (hasGlitter)
            finishingString += "glitter,";

        if (hasFoil)
            finishingString += "foil";

        if (finishingString.length() > 0) {
            try {
                draft.putPersonalization("agi:digital-finishings", finishingString);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public Void doInBackground(ContentItem... params) {
        // Only the first content item is used; its background swatches line up by index with the
        // product's pages.
        ContentItem contentItem = params[0];
        List<String> renderedBackgrounds = contentItem.getBackgroundSwatches();
        applyRenderedResults(renderedBackgrounds);
        return null;
    }

    private void reportFailure(String message) {
        // Every failure in this task, upload errors included, reaches the caller with status code
        // 0 and type DraftUploadFailure; the upload's own status code is dropped.
        callback.onError(0, "DraftUploadFailure", message);
    }

    private void renderPagesInBackground() {
        // Runs on a new thread, so template filling, the draft save and the success callback
        // happen off the thread that delivered the last callback.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String mainSvg = product.getMainSvgTemplate();
                        fillPageTemplate(mainSvg);
                        addDigitalFinishings(product.hasGlitter(), product.hasFoil());
                        writeDraftFields();
                    }
                }
        ).start();
    }

    private String pageFileName(PageContext page){
        // Example: draft id d1, suffix 4821 and page 2 give d1_4821_2.png; the random part makes
        // repeated saves of one page use different names unless the suffix repeats.
        return draft.getDraftId() + "_" + randomSuffix() + "_" + page.getPageNumber() + ".png";
    }

    private int randomSuffix() {
        // Value in the range 0 to 999999.
        return new Random().nextInt(1000000);
    }

    /**
     * Puts the values stored for pages 2 and 3 into the template's PAGE_2_IMAGE and PAGE_3_IMAGE
     * placeholders and keeps the result under agi-user-agsvg.
     */
    private void fillPageTemplate(String mainSvg) {
        String key2 = Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber(2);
        String uri2 = results.get(key2);
        String step1 = mainSvg.replace("PAGE_2_IMAGE", uri2);

        String key3 = Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber(3);
        String uri3 = results.get(key3);
        String step2 = step1.replace("PAGE_3_IMAGE", uri3);
        results.put("agi-user-agsvg", step2);
    }

    public boolean isLocalPath(String path) {
        if (path == null) return false;
        return !(path.startsWith("http://") || path.startsWith("https://"));
    }

    private void applyRenderedResults(List<String> renderedBackgrounds) {
        List<PageContext> pages = product.getPages();
        for (int i = 0; i < pages.size(); i++) {
            PageContext page = pages.get(i);
            String key = pageKey(page);

            // A page is rendered if it reports customizations or the caller listed its number;
            // otherwise the swatch at the same index is used unchanged.
            if (page.hasCustomizations() || customizedPageNumbers.contains(page.getPageNumber())) {
                renderPage(key, page);
                // saveBitmap returns an empty string after it has already reported the failure, so
                // the task stops here without starting uploads.
                if (results.get(key).isEmpty()) return;
            } else {
                results.put(key, renderedBackgrounds.get(i));
            }
        }
        startItemProcessing();
    }

    private String saveBitmap(Bitmap finishPage, String pageFileName) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(pageFileName, Context.MODE_PRIVATE);
            // The bitmap is recycled only after compress has written it and must not be used
            // afterwards.
            finishPage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (!finishPage.isRecycled())
                finishPage.recycle();
            // isLocalPath later treats this absolute path as local, and uploadImage parses it into
            // a Uri.
            return context.getFileStreamPath(pageFileName).getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            reportFailure(e.getMessage());
            return "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void renderPage(String key, PageContext page) {
        PageRenderer renderer = new PageRenderer(context);
        // Modern products draw page 2 with the left background style and page 3 with the right;
        // other pages and other products keep the renderer's default.
        if (draft.getProduct().isModernProduct()) {
            if (page.getPageNumber() == 2) {
                renderer.setBackgroundStyle(PageBackgroundStyle.LEFT);
            } else if (page.getPageNumber() == 3) {
                renderer.setBackgroundStyle(PageBackgroundStyle.RIGHT);
            }
        }
        List<Integer> dimensions = pageDimensions.get(page.getPageNumber());
        // pageDimensions maps a page number to [width, height]; for example [600, 840] gives a 600
        // by 840 render rectangle. Every rendered page needs an entry.
        RectF rect = new RectF(0, 0, dimensions.get(0), dimensions.get(1));
        page.render(renderer, rect);
        Bitmap rendered = renderer.finishPage();

        String path = saveBitmap(rendered, pageFileName(page));

        results.put(key, path);
    }

    private void writeDraftFields() {
        try {
            // If a JSON error occurs, it is reported and the method returns before the draft is
            // saved or success is signalled.
            for( String key: results.keySet() ) {
                draft.putPersonalization(key, results.get(key));
            }
        } catch (JSONException j) {
            reportFailure(j.getMessage());
            j.printStackTrace();
            return;
        }
        draft.saveDraft(context);
        notifySuccess();
    }

    private void handleItem(final Attachment attachment) {
        // Advancing before the branch lets the non-audio path call processNextItem directly for
        // the next attachment.
        pageIndex++;
        if (attachment.getMediaType().equals("audio")) {
            uploadAudio(attachment);
        } else {
            processNextItem();
        }
    }

    private void startItemProcessing() {
        // A null attachment array goes straight to page uploads; an empty array reaches them
        // through processNextItem.
        pageIndex = 0;
        JSONArray attachments = draft.getAttachments();

        if (attachments != null) {
            processNextItem();
        } else {
            startPageUploads();
        }
    }

    private void uploadAudio(final Attachment attachment) {

        Uri uri = Uri.parse(attachment.getMedia().getUrl());
        uploadClient.uploadMedia(uri, new Callback<String>() {

            @Override
            public void onSuccess(String url) {
                if (url == null) {
                    reportFailure("No URL returned for " + uri);
                    return;
                }
                attachment.getMedia().setHref(url);
                // Existing audio attachments are removed and the updated one is added back, so it
                // carries the uploaded href.
                draft.removeAttachmentsOfType("audio");
                draft.addAttachment(attachment);
                try {
                    draft.addMediaTranscodeInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Moving the cursor to the end makes the next processNextItem start page uploads,
                // so attachments after this audio one are not visited.
                pageIndex = draft.getAttachments().length();
                processNextItem();
            }

            @Override
            public void onError(int statusCode, String type, String message) {
                reportFailure(message);
            }
        });

    }
}
