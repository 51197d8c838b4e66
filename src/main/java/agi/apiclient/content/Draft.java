package agi.apiclient.content;

import agi.apiclient.R;
import agi.product.RenderableProduct;

import app.client.storage.Attachment;
import app.util2.Logger;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A draft lives in two places: one row of the drafts table, keyed by draftId, and a private file
 * named from draftId that holds the serialized product. Both must use the same id.
 */
public class Draft implements BaseColumns, Parcelable {

	// column names of the drafts table
	public final static String[] columnNames = new String[] {
		"recipients",
		"sender",
		"product_number",
		"personalizations",
		"attachments",
		"delivery_date",
		"cc_sender",
		"timestampCreated",
		"commit_url",
		"appstore_receipt",
		"appstore_signature",
		"_id"
	};

	/**
	 * A parcel whose JSON strings do not parse yields null instead of a Draft, so callers must
	 * allow null.
	 */
	public static final Parcelable.Creator<Draft> CREATOR = new Parcelable.Creator<Draft>() {
		public Draft createFromParcel(Parcel in) {
			try {
				return new Draft(in);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		public Draft[] newArray(int size) {
			return new Draft[size];
		}
	};

	/**
	 * Keys are the prefix plus a page number or page type. For example, AGI_USER_PAGE with page 2
	 * gives "agi-user-page-2", and AGI_USER_SVG with "ioc" gives "agi-user-svg-ioc".
	 */
	public enum Personalization {
		AGI_USER_PAGE("agi-user-page-"),
		AGI_USER_SVG("agi-user-svg-"),
		AGI_USER_SVG_PAGE("agi-user-svg-page-");

		public final String mKey;
		private Personalization(String key) {
			mKey = key;
		}
		public String keyFromPageNumber(int num) {
			return new StringBuilder(mKey).append(num).toString();
		}
		public String keyFromPageType(String type){
			return new StringBuilder(mKey).append(type).toString();
		}
	}

	public interface SaveListener {
		public void onSaved();
		public void onSaveFailed();
	}

	public interface LoadListener {
		public void onLoaded(RenderableProduct product);
		public void onLoadFailed();
	}

	public long draftId;   ///< Row id of the persisted draft
	public JSONObject senderJson = new JSONObject();
	public JSONArray recipientsJson = new JSONArray();
	public JSONObject personalizationsJson = new JSONObject();
	public JSONArray attachmentsJson = new JSONArray();
	public String deliveryDate;
	public int productNumber;
	public long timestampCreated;
	public boolean saving = false;
	public boolean ccSender = false;
	public boolean unicodeNames = false;
	public String[] pages;   ///< Page values stored as personalizations when the draft is inserted.

	public RenderableProduct product;
	public Uri commitUrl;

	/**
	 * Listeners waiting for the save in progress. They are copied and the list is cleared before
	 * they fire, so a listener added during a callback waits for the next save.
	 */
	public final ArrayList< SaveListener > callbacks = new ArrayList< >();
	public Purchase receipt;

	/**
	 * The order matters. pages must be set before insertIntoProvider, which writes them into
	 * personalizations, and the insert assigns the draftId that saveDraft needs for its where
	 * clause and its file name.
	 */
	public Draft(Context context, RenderableProduct product, String[] pages, int productNumber) {
		touchTimestamp();
		this.product = product;
		this.productNumber = productNumber;
		this.pages = pages;

		// Whether recipient and sender keys are HTML-escaped.
		unicodeNames = context.getResources().getBoolean(R.bool.agiclient_config_enable_unicode_names);

		insertIntoProvider(context);
		saveDraft(context);
	}

	/**
	 * Builds a draft from stored column values. Any JSON column that is null or does not parse
	 * becomes an empty object or array. product, pages, commitUrl and receipt stay unset, and
	 * unicodeNames stays false.
	 */
	public Draft(long id, String recipients, String sender, int product, String personalizationsJson, String attachmentsJson, String deliveryDate, String ccSender, long timeStampCreated) {
		draftId = id;

		try {
			this.recipientsJson = new JSONArray(recipients);
		} catch (Exception e) {
			this.recipientsJson = new JSONArray();
		}

		try {
			this.senderJson = new JSONObject(sender);
		} catch (Exception e) {
			this.senderJson = new JSONObject();
		}

		try {
			this.personalizationsJson = new JSONObject(personalizationsJson);
		} catch (Exception e) {
			this.personalizationsJson = new JSONObject();
		}

		try {
			this.attachmentsJson = new JSONArray(attachmentsJson);
		} catch (Exception e) {
			this.attachmentsJson = new JSONArray();
		}

		productNumber = product;
		this.deliveryDate = deliveryDate;
		// ccSender is stored as the text "true" or "false". Any other text reads as false.
		this.ccSender = Boolean.parseBoolean(ccSender);
		this.timestampCreated = timeStampCreated;
	}

	/**
	 * Values are read in exactly the order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	public Draft(Parcel in) throws JSONException {
		productNumber = in.readInt();
		recipientsJson = new JSONArray(in.readString());
		senderJson = new JSONObject(in.readString());
		personalizationsJson = new JSONObject(in.readString());
		attachmentsJson = new JSONArray(in.readString());
		deliveryDate = in.readString();
		ccSender = Boolean.parseBoolean(in.readString());
		timestampCreated = in.readLong();
		commitUrl = Uri.parse(in.readString());
		String receiptBacking = in.readString();
		if (receiptBacking != null) {
			receipt = new Purchase(receiptBacking, null);
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The file is deleted on a background thread. The row is deleted right away by its id.
	 */
	public void deleteFromProvider(Context context) {
		final ContentResolver resolver = context.getApplicationContext().getContentResolver();

		deleteSavedFile(context);
		resolver.delete(
				ContentUris.withAppendedId(
						DraftsProvider.getContentUri(context), draftId), null, null);
	}

	public JSONArray getAttachments() {
		return attachmentsJson;
	}

	/**
	 * commit_url and the receipt columns are only put when set. An update with them unset leaves
	 * their stored values as they were.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("product_number", productNumber);
		cv.put("recipients", recipientsJson.toString());
		cv.put("sender", senderJson.toString());
		cv.put("personalizations", personalizationsJson.toString());
		cv.put("attachments", attachmentsJson.toString());
		cv.put("delivery_date", deliveryDate);
		cv.put("cc_sender", Boolean.toString(ccSender));
		cv.put("timestampCreated", timestampCreated);

		if (commitUrl != null) {
			cv.put("commit_url", commitUrl.toString());
		}

		if (receipt != null) {
			cv.put("appstore_receipt", receipt.getOriginalJson());
			cv.put("appstore_signature", receipt.getSignature());
		}

		return cv;
	}

	/**
	 * For example, id 42 gives "42+customizations".
	 */
	public String getCustomizationsFileName(long id) {
		return id + "+customizations";
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public long getDraftId() {
		return draftId;
	}

	public JSONObject getPersonalizations() {
		return personalizationsJson;
	}

	public int getProductNumber() {
		return productNumber;
	}

	public Purchase getReceipt() {
		return receipt;
	}

	public JSONArray getRecipients() {
		return recipientsJson;
	}

	public RenderableProduct getProduct() {
		return product;
	}

	public JSONObject getSender() {
		return senderJson;
	}

	public boolean isCcSender() {
		return ccSender;
	}

	public long getTimestampCreated() {
		return timestampCreated;
	}

	/**
	 * Does the draft have a personalization?
	 * @param key Name of the personalization to check.
	 * @return true if has personalization key, false otherwise.
	 */
	public boolean hasPersonalization(String key){
		return personalizationsJson.has(key);
	}

	/**
	 * Does the draft have a non-stock SVG image?
	 * @return true if a personalized image is set, false otherwise.
	 */
	public boolean hasUserSvg() {
		// The keys here are "agi-user-svg-page-1" and "agi-user-svg-ioc". optString returns "" for
		// a missing key, so an absent key and an empty value both count as not set.
		final String individualPage = Personalization.AGI_USER_SVG_PAGE.keyFromPageNumber(1);
		final String iocPage = Personalization.AGI_USER_SVG.keyFromPageType("ioc");
		return (!TextUtils.isEmpty(personalizationsJson.optString("agi-user-agsvg")) ||
				!TextUtils.isEmpty(personalizationsJson.optString(individualPage)) ||
				!TextUtils.isEmpty(personalizationsJson.optString(iocPage)));
	}

	public final void insertIntoProvider(Context context) {
		putPagesIntoPersonalizations();
		final ContentResolver resolver = context.getContentResolver();
		final Uri draftUri = resolver.insert(
				DraftsProvider.getContentUri(context), toContentValues());
		draftId = Long.parseLong(draftUri.getPathSegments().get(1));
	}

	public boolean isSaving() {
		return saving;
	}

	/**
	 * Clears the list of recipients.
	 */
	public void resetRecipients(){
		recipientsJson = new JSONArray();
	}

	/**
	 * Remove any attachments of specified type.
	 * @param mediaType Media type to be removed.
	 */
	public void removeAttachmentsOfType(String mediaType) {
		// Attachments with a null media type are dropped as well. If a JSONException is thrown,
		// attachmentsJson is left unchanged, because it is only replaced after the whole loop
		// finishes.
		if (attachmentsJson != null) {
			try {
				final JSONArray newArray = new JSONArray();

				for (int i=0; i < attachmentsJson.length(); i++) {
					final JSONObject json = attachmentsJson.getJSONObject(i);
					final Attachment a = new Attachment(json);
					final String type = a.getMediaType();

					if (type != null) {
						// Any audio or video attachment clears media_to_transcode, whether or not
						// that attachment is removed.
						if (hasPersonalization("media_to_transcode") &&
								("audio".equalsIgnoreCase(type) ||
										"video".equalsIgnoreCase(type))) {
							removePersonalization("media_to_transcode");
						}

						// Only keep non-"mediaType" attachments
						if (! type.equals(mediaType)) {
							newArray.put(json);
						}
					}
				}

				attachmentsJson = newArray;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the given personalization from the draft.
	 */
	public void removePersonalization(String key) {
		if (hasPersonalization(key) ) {
			personalizationsJson.remove(key);
		}
	}

	/**
	 * Save the draft to the provider.
	 */
	public void saveDraft(Context context) {
		// If a save is already running, this call does nothing: it neither queues a listener nor
		// writes the row again.
		if (!saving) {
			saveDraftWithCallback(context, new SaveListener() {
				@Override
				public void onSaveFailed() {
					Logger.printError("Draft", "Could not save draft.");
				}

				@Override
				public void onSaved() {
					Logger.printInfo("Draft", "Save draft complete.");
				}
			});
		}
	}

	/**
	 * Saves draft to provider, invoking SaveListener on completion/failure. Multiple calls while
	 * saving in progress will combine callback invocations into a single firing.
	 *
	 * @param listener Call back with result of save operation.
	 */
	public void saveDraftWithCallback(Context context, SaveListener listener) {
		// The listener is added before the saving check, so a caller that arrives during a save is
		// told when the current save ends.
		callbacks.add(listener);
		if (saving) {
			// Saving in progress, skip.
			return;
		}

		// The row update runs on the calling thread. Only the file write moves to a worker thread,
		// which clears saving when it finishes.
		saving = true;
		final ContentResolver resolver = context.getContentResolver();
		final String where = "_id=" + getDraftId();

		resolver.update(DraftsProvider.getContentUri(context), toContentValues(), where, null);
		if (product != null) {
			serializeToFile(context);
		} else {
			// no product to serialize, report success right away
			saving = false;
			final ArrayList<SaveListener> callbackCopy = new ArrayList< >(callbacks);
			callbacks.clear();
			for ( SaveListener callback : callbackCopy) {
				callback.onSaved();
			}
			Logger.printWarn("Draft", "Save exiting, no product.");
		}
	}

	/**
	 * Write RenderableProduct to file in our thread in our app's private storage.
	 * Thread will die on completion.
	 */
	public final void serializeToFile(final Context context) {
		// Listeners are called on the worker thread, not on the caller's thread. saving is cleared
		// before the listeners run.
		new Thread(new Runnable() {

			private boolean failed = false;

			@Override
			public void run() {
                ObjectOutputStream o = null;
				try {
					o = new ObjectOutputStream(context.openFileOutput(getCustomizationsFileName(getDraftId()), 0)); // MODE_PRIVATE
					o.writeObject(product);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				} finally {
                    saving = false;
                    final ArrayList<SaveListener> callbackCopy = new ArrayList<SaveListener>(callbacks);
                    callbacks.clear();
                    if (o != null) {
                        try {
                            o.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }
                    for ( SaveListener callback : callbackCopy ) {
                        if (failed) {
                            callback.onSaveFailed();
                        } else {
                            callback.onSaved();
                        }
                    }
                }
            }
		}).start();
	}

	public void setCommitUrl(Uri commitUrl) {
		this.commitUrl = commitUrl;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void addAttachment(Attachment attachment) {
		if (attachmentsJson == null) {
			attachmentsJson = new JSONArray();
		}
		attachmentsJson.put(attachment.toJson());
	}

	public void setReceipt(Purchase receipt) {
		this.receipt = receipt;

		if (receipt != null) {
			try {
				putPersonalization("googleplay-order-id", receipt.getOrderId());
			} catch (JSONException ignored) {}
		}
	}

	/**
	 * Adds audio/video transcode info if this draft has an audio or video file attachment.
	 */
	public void addMediaTranscodeInfo() throws JSONException {
		// Attachments marked for inclusion are copied into the "attachments" personalization only
		// if there is at least one. Otherwise any earlier value stays.
		if (this.attachmentsJson != null) {
			//Create Json array of selected attachments
			final JSONArray attachmentsIncludeTrue = new JSONArray();
			Boolean transcodeTrackFound = false;

			for (int i = 0; i < this.attachmentsJson.length(); i++) {
				final JSONObject json = this.attachmentsJson.getJSONObject(i);
				final Attachment a = new Attachment(json);
				if (Boolean.TRUE.equals(a.getIncludeInPersonalizations())) {
					transcodeTrackFound = true;
					attachmentsIncludeTrue.put(json);
				}
			}

			//Send only those files which are selected
			if (transcodeTrackFound) {
				this.personalizationsJson.put("attachments", attachmentsIncludeTrue);
			}

			// Only the first audio or video attachment is used. A target format "aac", for
			// example, becomes "aac-default".
			int i = 0;
			while ( i < this.attachmentsJson.length()) {
				final JSONObject json = this.attachmentsJson.getJSONObject(i);
				final Attachment a = new Attachment(json);

				// Only use the first audio/video file found.
				if (a.getMediaType().equals("audio") || a.getMediaType().equals("video")) {
					// Build a json object with info about what media file to use and what format it should be transcoded to
					final JSONObject transcodeInput = new JSONObject();
					transcodeInput.put("source_url", a.getMedia().getHref()); // This is where the user selected media file is located
					transcodeInput.put("transcode_targets", a.getMedia().getTargetFormat() + "-default"); // target format with the 'default' encode profile
					putPersonalizationJson("media_to_transcode", transcodeInput);
					break;
				}
				i++;
			}
		}
	}

	/**
	 * Loads product from app's local storage in its own thread. Thread dies on completion.
	 */
	public void loadFromFile(final Context context, final LoadListener listener) {
		// Listeners are called on the worker thread. The loaded product is given the application
		// context, which outlives any Activity passed in.
		new Thread(new Runnable() {
			@Override
			public void run() {
                ObjectInputStream oIn = null;
                boolean failed = false;
				try {
                    oIn = new ObjectInputStream(context.openFileInput(getCustomizationsFileName(getDraftId())));
					product = (RenderableProduct) oIn.readObject();
					product.setContext(context.getApplicationContext());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    failed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    if (oIn != null) {
                        try {
                            oIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }
                    if (failed) {
                        listener.onLoadFailed();
                    } else {
                        listener.onLoaded(product);
                    }
                }
			}
		}).start();
	}

	/**
	 * Page numbers start at 1, so pages[0] is stored under "agi-user-page-1". Existing keys with
	 * the same name are overwritten.
	 */
	public final void putPagesIntoPersonalizations() {
		if (pages != null) {
			int pageNum = 1;
			for ( String page : pages) {
				final String param = Personalization.AGI_USER_PAGE.keyFromPageNumber(pageNum);
				try {
					putPersonalization(param, page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pageNum++;
			}
		}
	}

	public void setCcSender(boolean ccSender) {
		this.ccSender = ccSender;
	}

	public void putPersonalization(String key, String value) throws JSONException {
		personalizationsJson.put(key, value);
	}

	public final void setTimestampCreated(long timestampCreated) {
		this.timestampCreated = timestampCreated;
	}

	public void putPersonalizationJson(String key, JSONObject value) throws JSONException {
		personalizationsJson.put(key, value);
	}

	public final void touchTimestamp() {
		setTimestampCreated(System.currentTimeMillis());
	}

	/**
	 * Convenience method for confirming that an uri is valid. A valid uri is one which was not previously used.
	 */
	public boolean isValidImageUri(Uri uri){
		// The IMAGE_UPLOAD personalization holds JSON text that maps a decoded uri to a value. A
		// uri is valid when it has no entry, its entry starts with "http", or that JSON does not
		// parse. A null uri is never valid.
		final JSONObject jsonObject = getPersonalizations();
		if (uri != null && jsonObject != null) {
			if (!jsonObject.has("agi.content.actions.IMAGE_UPLOAD")) {
				return true;
			}
			try {
				final String iuParam = jsonObject.getString("agi.content.actions.IMAGE_UPLOAD");

				final JSONObject imageUploads = new JSONObject(iuParam);
				String decoded = null;
				try {
					decoded = URLDecoder.decode(uri.toString(), "UTF-8");
				} catch (UnsupportedEncodingException ignored) {
				}

				if (!imageUploads.has(decoded)) {
					return true;
				}

				final String encodedUri = imageUploads.getString(decoded);
				if (encodedUri == null) {
					return true;
				}

				// An http link counts as valid.
				if (encodedUri.startsWith("http")) {
					return true;
				}
			} catch (JSONException e){
				Logger.error("JSONException " + e.getMessage());
				return true;
			}
		}
		return false;
	}

	/**
	 * Convenience method to add a recipient with just a name and a value(street or company).
	 * @param key Recipients map key.
	 * @param value Recipients map key value.
	 */
	public void addRecipient(String key, String value) throws JSONException {
		addRecipientDetailed(key, value, null, null);
	}

	/**
	 * Convenience method to add a recipient with a name, a value(street or company), and address information.
	 * @param key Recipients map key.
	 * @param value Recipients map key value.
	 * @param recipAddrKey address field of recipients map.
	 * @param addressJSON address json for use in recipients json array.
	 */
	public void addRecipientDetailed(String key, String value, String recipAddrKey, JSONObject addressJSON) throws JSONException {
		// Each recipient becomes its own one-field object in the array. Only the key is escaped
		// when unicodeNames is on, and the address is added only when both the address key and the
		// address JSON are given.
		if (recipientsJson == null){
			recipientsJson = new JSONArray();
		}

		final String encodedKey = unicodeNames ? Html.escapeHtml(key) : key;
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put(encodedKey, value);

		if (recipAddrKey != null && addressJSON != null){
			jsonObject.put(recipAddrKey, addressJSON);
		}
		recipientsJson.put(jsonObject);
	}

	/**
	 * Adds field to sender json object, this also can include any extra json.
	 * @param key the name of field you are adding.
	 * @param value the json object you are adding.
	 */
	public void addSenderField(String key, JSONObject value) throws JSONException {
		// Unlike setSender, this does not escape the key and keeps the fields already set.
		senderJson.put(key, value);
	}

	/**
	 * Overrides sender json, this removes all old sender fields.
	 * @param key the name of field you are adding.
	 * @param value the value you are adding.
	 */
	public void setSender(String key, String value) throws JSONException {
		// Escape the key when unicode names are enabled
		final String encodedKey = unicodeNames ? Html.escapeHtml(key) : key;
		senderJson = new JSONObject();
		senderJson.put(encodedKey, value);
	}

	/**
	 * Delete the file in a separate thread.
	 */
	public final void deleteSavedFile(final Context context) {
		// draftId is read when the thread runs, not when this method is called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				context.deleteFile(getCustomizationsFileName(getDraftId()));
			}
		}).start();
	}

	/**
	 * Helpful for logging
	 * @return String representation of draft.
	 */
	public String toString(){
		return "recipients = " + getRecipients().toString() +
				"\nsender = " + getSender().toString() +
				"\nproduct_number = " + Integer.toString(getProductNumber()) +
				"\npersonalizations = " + getPersonalizations().toString() +
				"\nattachments = " + getAttachments().toString() +
				"\ndelivery date = " + getDeliveryDate() +
				"\npersonalizations = " + Long.toString(getTimestampCreated()) + "\n";
	}

	/**
	 * commitUrl is dereferenced here, so it must be set before the draft is parceled. The field
	 * order must match Draft(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(productNumber);
		dest.writeString(getRecipients().toString());
		dest.writeString(getSender().toString());
		dest.writeString(getPersonalizations().toString());
		dest.writeString(getAttachments().toString());
		dest.writeString(deliveryDate);
		dest.writeString(Boolean.toString(ccSender));
		dest.writeLong(timestampCreated);
		dest.writeString(commitUrl.toString());
		dest.writeString(receipt == null ? "" : receipt.getOriginalJson());
	}
}
