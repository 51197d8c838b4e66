/*
 * Holds one media attachment with its name, trigger image URL and personalization flag, and
 * converts it to and from org.json objects. parseJson copies only the keys present in the input,
 * so a missing key keeps the field's current value, which is null on a new object. getMediaType,
 * toJson and toString all read through media, so media must be set before they are called.
 */
package app.client.storage;

import app.design.json.MediaElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment with media, read from and written to JSON.
 */
public class Attachment {
    public MediaElement media;
    public String name;
    public String triggerImageUrl;
    public Boolean includeInPersonalizations;

    /**
     * Create Attachment from JSON.
     * @param object JSON representation.
     */
    public Attachment(JSONObject object) {
        parseJson(object);
    }

    /**
     * Leaves name and includeInPersonalizations null until they are set; toJson then leaves those
     * keys out, because putting a null value into a JSONObject removes the key.
     */
    public Attachment(MediaElement mediaElement, String triggerImageUrl) {
        this.media = mediaElement;
        this.triggerImageUrl = triggerImageUrl;
    }

    public void parseJson(JSONObject jsonObject){
        try {
            // Checking each key first lets a partial object, for example one holding only media,
            // parse without an exception while the other fields stay null.
            if(jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }

            if(jsonObject.has("triggerImageUrl")) {
                triggerImageUrl = jsonObject.getString("triggerImageUrl");
            }

            if(jsonObject.has("includeInPersonalizations")) {
                includeInPersonalizations = jsonObject.getBoolean("includeInPersonalizations");
            }

            if(jsonObject.has("media")) {
                media = new MediaElement(jsonObject.getJSONObject("media"));
            }
        } catch (JSONException e) {
            // A wrongly typed value stops parsing at that key, and fields read before it keep
            // their new values.
            e.printStackTrace();
        }
    }

    public String getMediaType(){
        return media.getName();
    }

    public Boolean getIncludeInPersonalizations() {
        return includeInPersonalizations;
    }

    public MediaElement getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public void setIncludeInPersonalizations(Boolean includeInPersonalizations){

        this.includeInPersonalizations = includeInPersonalizations;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
            jsonObject.put("triggerImageUrl", triggerImageUrl);
            jsonObject.put("includeInPersonalizations", includeInPersonalizations);
            jsonObject.put("media", media.toJson());
        } catch (JSONException e) {
            e.printStackTrace();

            // Returning null tells callers that serialization failed, instead of handing them a
            // partly filled object.
            return null;
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("name = ")
                .append(getName())
                .append("\n")
                .append("attachmentType = ")
                .append(getMediaType())
                .append("\n")
                .append("includeInPersonalizations = ")
                .append(String.valueOf(getIncludeInPersonalizations()))
                .append("\n")
                .append("media").append(getMedia().toString())
                .append("\n");

        return sb.toString();
    }
}
