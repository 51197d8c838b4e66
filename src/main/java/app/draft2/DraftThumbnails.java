package app.draft2;

import agi.app.content.DraftDecorator;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftThumbnails {

    /**
     * Searches for a user image assigned as thumbnail in the draft.
     * 
     * If the user assigned image is found among the uploaded images, it is put as an image
     * attachment in the draft.
     * 
     * @param dd The draft decorator that represents the draft.
     * @return True if the user thumbnail was attached. False otherwise. 
     */
    public static boolean attachPersonalizedThumb(DraftDecorator dd) {
        //
        // What we look for in the draft:
        //  agi-cover-thumb: The id of the thumb.
        //  agi.content.actions.IMAGE_UPLOAD: An object of all the uploaded user images, keyed by
        //      their url-encoded id, with the image url as value.
        //
        JSONObject attachments = null;
        JSONObject jsonDraft = dd.getDraftJson();
        // Both keys must be present; without either one nothing is attached and the method returns
        // false.
        if (jsonDraft != null && jsonDraft.has("agi-cover-thumb") && jsonDraft.has("agi.content.actions.IMAGE_UPLOAD")) {
            try {
                // The uploaded images are stored as a JSON string inside the draft, so that string
                // is parsed into its own object here.
                JSONObject allImages = new JSONObject(jsonDraft.getString("agi.content.actions.IMAGE_UPLOAD"));
                // Keys in the upload object are url-encoded ids, so the raw thumb id is encoded
                // the same way before the lookup.
                String coverThumbId = URLEncoder.encode(jsonDraft.getString("agi-cover-thumb"));
                if (allImages.has(coverThumbId)) {
                    attachments = new JSONObject();
                    JSONArray list = new JSONArray();
                    JSONObject attachment = new JSONObject();
                    attachment.put("url", URLDecoder.decode(allImages.getString(coverThumbId)));
                    attachment.put("trigger-image-url", "");
                    attachment.put("name", "agi-personalized-thumb");
                    // Put the image in an array.
                    list.put(attachment);
                    // Put the array inside the attachments object.
                    attachments.put("image", list);
                    // Writes an attachments object that holds only this one image entry.
                    dd.putJson("attachments", attachments);
                    return true;
                }
            }
            catch (JSONException e) {
                // A malformed upload string or a non-string value ends here, and the method
                // returns false.
                e.printStackTrace();
            }
        }
        return false;
    }
    
}
