/*
 * Wraps one card's JSON document from the API and reads card fields out of it. The constructor
 * picks out the nested "item" object and its "personalizations" object once, and the getters read
 * from those two fields, returning empty strings or null where keys are missing. Only the root
 * object travels through a Parcel, so a card rebuilt from a parcel derives item and
 * personalizations again the same way. Static helpers classify URIs as card or pickup links
 * without needing an instance.
 */
package agi.apiclient.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util2.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECard implements Parcelable {

	/**
	 * Full card JSON. It starts empty so that a null constructor argument still leaves a usable
	 * object, and it is what toString and writeToParcel emit.
	 */
	public JSONObject root = new JSONObject();
	public JSONObject item;
	/**
	 * Read by every personalization getter. It stays an empty object when item lacks the key, so
	 * has() checks return false rather than failing.
	 */
	public JSONObject personalizations = new JSONObject();
	/**
	 * Cache filled lazily by getProductId; an empty value means it has not been derived yet.
	 */
	public String productId = "";


	public ECard(Parcel in) throws JSONException {
		this(new JSONObject(in.readString()));
	}

	public ECard(JSONObject card) {
		// Reset before the root is inspected, so getters calling item.optString still work when
		// the root has no "item" entry.
		item = new JSONObject();
		if (card != null) {
			root = card;
		}
		if (!root.isNull("rels")) {
			@SuppressWarnings("unused")
			JSONObject rels = card.optJSONObject("rels");
		}
		if (!root.isNull("item")) {
			item = root.optJSONObject("item");

			if (!item.isNull("personalizations")) {
				personalizations = item.optJSONObject("personalizations");
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds a card from the single JSON string written by writeToParcel; a string that fails to
	 * parse yields null instead of a card.
	 */
	public static final Parcelable.Creator<ECard> CREATOR
			= new Parcelable.Creator<ECard>() {
		public ECard createFromParcel(Parcel in) {
			try {
				return new ECard(new JSONObject(in.readString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public ECard[] newArray(int size) {
			return new ECard[size];
		}
	};
	
	/**
	 * Both conditions must hold: the string must begin with http, which also admits https, and
	 * must contain the card host marker.
	 */
	public static boolean isCardUrl(String url) {
		return url.startsWith("http") && url.contains("cards.example");
	}
	/**
	 * True only when the last path segment parses as a long above 4, the URI begins with http and
	 * it contains "pickup". A last segment of 12345 passes and 3 fails. A non-numeric or missing
	 * segment makes parseLong throw NumberFormatException, which is logged and gives false.
	 */
	public static boolean isPickupUrl(Uri uri) {
		try {
			String in = uri.toString();
			return Long.parseLong(uri.getLastPathSegment()) > 4 && in.startsWith("http") && in.contains("pickup");
		} catch (NumberFormatException e) {
			Logger.info( String.format( "Invalid pickup %s ", uri));
		}
		return false;
	}
	
	/**
	 * Null-safe entry point; the card test runs first, and the pickup test runs only when the card
	 * test fails.
	 */
	public static boolean isCardOrPickupUrl(Uri uri) {
		return uri != null && (
			ECard.isCardUrl(uri.toString())
			|| ECard.isPickupUrl(uri)
		);
	}

	/**
	 * Returns the SVG personalization text. The result is an empty string when the key is absent,
	 * and also when the markup contains the width prefix tested below.
	 */
	public String getSvg() {
		String svg = "";
		try {
			if (personalizations.has("agi-user-agsvg")) {
				svg = personalizations.getString("agi-user-agsvg");
				if (svg.contains("width=\"2775")) {
					return "";
				}
			}
		} catch (JSONException e) {
			Logger.error( String.format( "Could not load SVG from JSON", e.getMessage()));
			e.printStackTrace();
		}
		return svg;
	}

	/**
	 * Derives the id from the last path segment of the item's product link and caches it. A link
	 * not starting with http leaves the cache empty, so the derivation is retried on every call.
	 */
	public String getProductId() {
		if (TextUtils.isEmpty( productId)) {
			String productLink = getProduct();
			if (productLink.startsWith("http")) {
				Uri product = Uri.parse( productLink);
				productId = product.getLastPathSegment();
			}
		}
		return productId;
		
	}

	/**
	 * Empty string when the key is absent or its value cannot be read as a string.
	 */
	public String getDigitalFinishings() {
		String finishes = "";
		try {
			if (personalizations.has("agi:digital-finishings")) {
				finishes = personalizations.getString("agi:digital-finishings");
			}
		} catch (JSONException e) {
		}
		return finishes;
	}

	public String getProduct() {
		return item.optString("product");
	}
	
	/**
	 * Any missing level along the path, or a TrnOutput value that is not valid JSON, ends in an
	 * empty string.
	 */
	public String getAudioUrl() {
		String audioUrl = "";
		try {
			/*
			 * "TrnOutput" holds a JSON string; the audio url is at
			 * item.outputs.mp3.url
			 */
			if (personalizations.has("TrnOutput")) {
				JSONObject trnOutput = new JSONObject( personalizations.getString("TrnOutput"));
				if (trnOutput.has("item")) {
					// This local item shadows the field and refers to the transcoder output, not
					// to the card.
					JSONObject item = trnOutput.getJSONObject("item");
					if (item.has("outputs")) {
						JSONObject outputs = item.getJSONObject("outputs");
						if (outputs.has("mp3")) {
							JSONObject mp3 = outputs.getJSONObject("mp3");
							if (mp3.has("url")) {
								audioUrl = mp3.getString("url");
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.error( String.format( "Could not load transcoded audio from JSON", e.getMessage()));
		}
		return audioUrl;
	}
		
	
	/**
	 * Returns the four page texts in page order only when all four keys exist. If any key is
	 * missing, or a read fails, the result is null rather than a shorter list.
	 */
	public List<String> getPageTexts() {
		String page1 = Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber( 1);
		String page2 = Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber( 2);
		String page3 = Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber( 3);
		String page4 = Draft.Personalization.AGI_USER_PAGE.keyFromPageNumber( 4);
		if (
			personalizations.has(page1)
			&& personalizations.has(page2)
			&& personalizations.has(page3)
			&& personalizations.has(page4)
		) {
			try {
				return Arrays.asList(
					personalizations.getString(page1) 
					, personalizations.getString(page2) 
					, personalizations.getString(page3) 
					, personalizations.getString(page4)
				);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public String getWebsitePickupUrlShort() {
		return item.optString("website_pickup_url_short");
	}

	@Override
	public String toString() {
		return root.toString();
	}

	/**
	 * Only the root JSON is written, and createFromParcel reads exactly this one string back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( root.toString());
	}

}
