/*
 * Finds the media url of a draft's first audio attachment by reading its JSON attachment list, and
 * offers presence checks, an entry point that takes a decorator, and a check of the transcoding
 * feature flag. The url accessors return null instead of throwing when the draft or decorator is
 * null or the JSON cannot be read.
 */
package app.audio;

import agi.apiclient.content.Draft;
import agi.apiclient.content.Flag;
import agi.app.content.DraftDecorator;

import android.text.TextUtils;

import app.client.storage.Attachment;
import app.util2.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioUtils {

    public static boolean hasAudio(Draft draft) {
        return !TextUtils.isEmpty(getAudioUrl(draft));
    }

    /**
     * Returns the resolved url of the audio attachment, or null if not applied
     *
     * @return the audio url
     */
    public static String getAudioUrl(Draft draft) {

        // Stays null when the draft is null, when no attachment has media type "audio", or when
        // reading the JSON fails before a match.
        String audioUrl = null;

        if (draft != null) {
            try {
                JSONArray attachments = draft.getAttachments();

                for(int i = 0; i < attachments.length(); i++) {

                    JSONObject attachment = attachments.getJSONObject(i);

                    Attachment attachmentAudio = new Attachment(attachment);

                    // The break ends the scan at the first match, so if two attachments are audio
                    // the earlier one's url is returned.
                    if ("audio".equals(attachmentAudio.getMediaType())) {
                        audioUrl = attachmentAudio.getMedia().getUrl();
                        break;
                    }
                }

            } catch (JSONException e) {

                Logger.error(e.getMessage());
            }

        }

        return audioUrl;
    }

    public static String getDecoratedAudioUrl(DraftDecorator draftDecorator) {

        return draftDecorator != null ? getAudioUrl(draftDecorator.getDraft()) : null;
    }

    public static boolean isTranscodingEnabled() {
        // The flag must be both defined and enabled; when it is undefined, the && short-circuits
        // to false without checking whether it is enabled.
        return Flag.isDefinedFor(Flag.ECard.TRANSCODING)
                && Flag.isEnabledFor(Flag.ECard.TRANSCODING);
    }

}
