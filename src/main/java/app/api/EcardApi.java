/*
 * Loads and submits ecards. loadEcardByUri chooses between a numeric id, loaded from the ecard
 * path, and a full URL, which is fetched only to follow its Location header back into
 * loadEcardByUri. submitEcard posts the draft as JSON. A Location header on that response is saved
 * into the draft before onResponse runs, and the created card is then taken from the response or
 * loaded from its details link. draftToJson and formatDeliveryDate build the JSON body.
 */
package app.api;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.client.api.ApiError;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.client.ApiClient.Callback;
import app.util2.Logger;
import app.util2.NetworkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcardApi {

    public final ApiSession session;

    public EcardApi(ApiSession session) {
        this.session = session;
    }

    public void loadEcardByUri(String eCardUri, final Callback<ECard> callback) {

        Uri uri = Uri.parse(eCardUri);
        // e.g. ".../ecard/123" gives "123" and loads by id; a URI without a path gives null, which
        // parseLong also rejects with NumberFormatException.
        String path = uri.getLastPathSegment();

        try {
            long id = Long.parseLong(path);
            loadEcardById(id, callback);
        } catch (NumberFormatException e) {
            // A non-numeric segment with a scheme is treated as a full URL; without a scheme there
            // is nothing left to load.
            if (!TextUtils.isEmpty(uri.getScheme())) {
                loadEcardByUrl(eCardUri, callback);
            } else {
                callback.onError(0, "EcardLoadFailure", "Unable to determine ecard id");
            }
        }
    }

    public final void loadEcardById(long id, final Callback<ECard> callback) {

        String url = "/simple/ecard/%d";
        // %d formats the long id in decimal, e.g. 123 gives "/simple/ecard/123".
        url = String.format(url, id);

        ApiCallback cardCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onResponse(JSONObject json) {
                ECard eCard = new ECard(json);
                callback.onSuccess(eCard);
            }
        };

        session.getApiClient().get(url, cardCallback);
    }

    /**
     * Resolving by URL depends on the request failing with a Location header. That failure leads
     * back into loadEcardByUri with the redirect target, which repeats for each further redirect.
     */
    public final void loadEcardByUrl(String eCardUrl, final Callback<ECard> callback) {

        ApiCallback cardCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onResponse(JSONObject response) {
                // A plain success carries no id to resolve, so it is reported as the same failure
                // as an unusable URI.
                callback.onError(0, "EcardLoadFailure", "Unable to determine ecard id");
            }

            @Override
            public void handleError(ApiError error) {
                // Without a response (no network) or a Location header there is nothing to follow.
                String redirectUrl = error.networkResponse != null
                        ? error.networkResponse.headers.get("Location") : null;
                if (redirectUrl == null) {
                    // ApiCallback.onErrorResponse has already run its 503 check before this method
                    // is reached.
                    super.handleError(error);
                } else {
                    loadEcardByUri(redirectUrl, callback);
                }
            }
        };

        session.getApiClient().get(eCardUrl, cardCallback);
    }

    public void submitEcard(final Draft draft, String eCardUrl, final Callback<ECard> callback) {
        // The draft is checked before any network work, so a missing user SVG fails without
        // sending a request.
        if (!draft.hasUserSvg()) {
            callback.onError(0, "missing-required-personalizations",
                    "Required personalizations are missing");
            return;
        }

        NetworkUtils.notifyNoNetwork(session.getContext());

        ApiCallback loadContentCallback = new ApiCallback(session.getContext(), callback) {
            @Override
            public void onRedirect(String url) {
                // Runs during response parsing, before onResponse, so the saved draft holds the
                // commit URL by the time the card is loaded.
                draft.setCommitUrl(Uri.parse(url));

                Context context = session.getContext();
                draft.saveDraft(context);
            }

            @Override
            public void onResponse(JSONObject json) {
                // Reset the session id
                session.clearSessionId();

                // Load the created ECard
                final JSONObject rels = json.optJSONObject("rels");

                if (rels == null) {
                    callback.onError(0, "InvalidJson", json.toString());
                    return;
                }

                if (!TextUtils.isEmpty(rels.optString("checkout"))) {
                    // A checkout link returns the card from this response
                    callback.onSuccess(new ECard(json));
                } else {
                    // Otherwise load the card from its details link
                    JSONArray eCards = rels.optJSONArray("details");
                    if (eCards == null) {
                        callback.onError(0, "InvalidJson", json.toString());
                        return;
                    }

                    // An empty array yields "", which parses to a URI with no path or scheme and
                    // so ends in the "Unable to determine ecard id" error.
                    String eCardUri = eCards.optString(0);

                    loadEcardByUri(eCardUri, callback);
                }

            }
        };

        JSONObject jsonDraft = draftToJson(draft);
        session.getApiClient().postJson(eCardUrl, jsonDraft, loadContentCallback);
    }

    public final JSONObject draftToJson(Draft draft) {
        // On a JSONException the object built so far is returned, not null, since it is created
        // before the first put.
        JSONObject draftAsJson = null;

        try {
            draftAsJson = new JSONObject();
            draftAsJson.put("sender", draft.getSender());
            draftAsJson.put("recipients", draft.getRecipients());
            draftAsJson.put("product_number", draft.getProductNumber());
            draftAsJson.put("personalizations", draft.getPersonalizations());

            if (draft.getDeliveryDate() != null) {
                String deliveryDate = formatDeliveryDate(draft.getDeliveryDate());

                // An empty result means the date was not in the future or could not be parsed, so
                // delivery_date is left out.
                if (deliveryDate.length() != 0) {
                    draftAsJson.put("delivery_date", deliveryDate);
                }
            }

            if (draft.getReceipt() != null) {
                draftAsJson.put("appstore_receipt", draft.getReceipt().getOriginalJson());
                draftAsJson.put("appstore_signature", draft.getReceipt().getSignature());
            }

            // Sent as the string "true" or "false", not as a JSON boolean.
            draftAsJson.put("cc_sender", Boolean.toString(draft.isCcSender()));
            Logger.debug("Draft.SHOULD_CC_SENDER: " + Boolean.toString(draft.isCcSender()));

        } catch (JSONException e) {
            Logger.error("Could not create JSON body: " + e.getMessage());
        }
        return draftAsJson;
    }

    // Comes in like this: "7/22/2013"
    // Go out like this: "2013-07-22"
    // If it's not a future date, then just return an empty string
    public final String formatDeliveryDate(String dateString) {
        String formattedDate = "";
        // Both formats use the default locale and time zone; SimpleDateFormat is lenient by
        // default, so out-of-range fields roll over.
        DateFormat currentFormat = new SimpleDateFormat("M/d/yyyy");
        DateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = currentFormat.parse(dateString);
            Date currentDate = new Date();

            // Today's date parses to its midnight, which is already past, so it also yields "".
            if (date.getTime() > currentDate.getTime()) {
                formattedDate = apiFormat.format(date);
            }
        } catch (ParseException e) {
            // Unparseable input is logged and yields "".
            e.printStackTrace();
        }

        return formattedDate;
    }
}
