/*
 * Represents one sent or received card entry from the mailbox API as a flat set of string fields
 * plus a personalizations JSON object. fromJsonArray reads the response's "items" array, copies
 * each present key into a MailboxItemBuilder, and builds one item per entry; the builder's
 * defaults cover absent keys. Items cross process boundaries through Parcel, where writeToParcel
 * and the Parcel constructor must agree on field order. formatDate reformats the stored date
 * strings from one fixed input pattern.
 */
package agi.apiclient.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import app.util2.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailboxItem implements BaseColumns, Parcelable {

	/**
	 * Neither constructor sets this field and it is never written to a Parcel, so it stays 0
	 * unless assigned directly.
	 */
	public long id;
	public String toEmail = "";
	public String toName = "";
	public String fromEmail = "";
	public String fromName = "";
	/**
	 * Unlike the other strings, this may be null when the source entry had no card_type.
	 */
	public String cardType;
	public String sendDate = "";
	public String deliveryDate = "";
	public String pickupDate = "";
	public String details = "";
	public String self = "";
	public String status = "";
	public String thumb= "";
	public String websiteUrl= "";
	public String title= "";
	public String mimeType= "";
	public String deliveryMethod= "";
	public String senderToken= "";
	/**
	 * Taken from the builder, whose default is an empty object. After unparceling it is null if
	 * the stored string failed to parse.
	 */
	public JSONObject personalizations;
	

	/**
	 * Copies every builder field except id. The personalizations reference is assigned directly,
	 * so the builder and the item share one object and a change through either is seen by both.
	 */
	public MailboxItem(MailboxItemBuilder builder) {
		toEmail = builder.getToEmail();
		toName = builder.getToName();
		fromEmail = builder.getFromEmail();
		fromName = builder.getFromName();
		cardType = builder.getCardType();
		sendDate = builder.getSendDate();
		deliveryDate = builder.getDeliveryDate();
		pickupDate = builder.getPickupDate();
		details = builder.getDetails();
		self = builder.getSelf();
		status = builder.getStatus();
		thumb = builder.getThumb();
		websiteUrl = builder.getWebsiteUrl();
		title = builder.getTitle();
		mimeType = builder.getMimeType();
		deliveryMethod = builder.getDeliveryMethod();
		senderToken = builder.getSenderToken();
		personalizations = builder.getPersonalizations();
	}
	
	/**
	 * Mutable holder with chained setters. Fields default to empty strings, except cardType, which
	 * is null, and personalizations, an empty object. build may be called repeatedly, and each
	 * call makes a new item from the current values.
	 */
	public static class MailboxItemBuilder {
		public String toEmail = "";
		public String toName = "";
		public String fromEmail = "";
		public String fromName = "";
		public String cardType;
		public String sendDate = "";
		public String deliveryDate = "";
		public String pickupDate = "";
		public String details = "";
		public String self = "";
		public String thumb= "";
		public String websiteUrl= "";
		public String title= "";
		public String mimeType= "";
		public String status= "";
		public String deliveryMethod= "";
		public String senderToken= "";
		public JSONObject personalizations = new JSONObject();
		

		public MailboxItemBuilder() {
		}

		
		public MailboxItem build() {
			return new MailboxItem( this);
		}

		public String getCardType() {
			return cardType;
		}

		public String getDeliveryDate() {
			return deliveryDate;
		}

		public String getDeliveryMethod() {
			return deliveryMethod;
		}

		public String getDetails() {
			return details;
		}

		public String getFromEmail() {
			return fromEmail;
		}

		public String getFromName() {
			return fromName;
		}

		public String getMimeType() {
			return mimeType;
		}

		public JSONObject getPersonalizations() {
			return personalizations;
		}

		public String getPickupDate() {
			return pickupDate;
		}

		public String getSelf() {
			return self;
		}

		public String getSendDate() {
			return sendDate;
		}

		public String getSenderToken() {
			return senderToken;
		}

		public String getStatus() {
			return status;
		}

		public String getThumb() {
			return thumb;
		}

		public String getTitle() {
			return title;
		}

		public String getToEmail() {
			return toEmail;
		}

		public String getToName() {
			return toName;
		}

		public String getWebsiteUrl() {
			return websiteUrl;
		}

		public MailboxItemBuilder setCardType(String value) {
			cardType = value;
			return this;
		}

		public MailboxItemBuilder setDeliveryDate(String value) {
			deliveryDate = value;
			return this;
		}

		public MailboxItemBuilder setDeliveryMethod(String value) {
			deliveryMethod = value;
			return this;
		}

		public MailboxItemBuilder setDetails(String value) {
			details = value;
			return this;
		}

		public MailboxItemBuilder setFromEmail(String value) {
			fromEmail = value;
			return this;
		}

		public MailboxItemBuilder setFromName(String value) {
			fromName = value;
			return this;
		}

		public MailboxItemBuilder setMimeType(String value) {
			mimeType = value;
			return this;
		}

		public MailboxItemBuilder setPersonalizations(JSONObject value) {
			personalizations = value;
			return this;
		}

		public MailboxItemBuilder setPickupDate(String value) {
			pickupDate = value;
			return this;
		}

		public MailboxItemBuilder setSelf(String value) {
			self = value;
			return this;
		}

		public MailboxItemBuilder setSendDate(String value) {
			sendDate = value;
			return this;
		}

		public MailboxItemBuilder setSenderToken(String value) {
			senderToken = value;
			return this;
		}

		public MailboxItemBuilder setStatus(String value) {
			this.status = value;
			return this;
		}

		public MailboxItemBuilder setThumb(String value) {
			thumb = value;
			return this;
		}

		public MailboxItemBuilder setTitle(String value) {
			title = value;
			return this;
		}

		public MailboxItemBuilder setToEmail(String value) {
			toEmail = value;
			return this;
		}

		public MailboxItemBuilder setToName(String value) {
			toName = value;
			return this;
		}

		public MailboxItemBuilder setWebsiteUrl(String value) {
			websiteUrl = value;
			return this;
		}
	}
	
	/**
	 * Returns one item per element of json's "items" array, or an empty list when that key is
	 * absent. A key missing from an element keeps the builder default. A JSONException, such as
	 * from an element that is not an object, stops the loop and is logged, and the items built
	 * before it are still returned.
	 */
	public static ArrayList<MailboxItem> fromJsonArray( JSONObject json) {
		ArrayList<MailboxItem> items = new ArrayList<MailboxItem>();
		try {
			if( json.has("items")) {
				JSONArray receivedCards = json.getJSONArray("items");
				for (int i = 0; i < receivedCards.length(); i++) {
					JSONObject itemJson = receivedCards.getJSONObject(i);
					MailboxItemBuilder builder = new MailboxItemBuilder();
					if( itemJson.has("to_email")){
						builder.setToEmail( itemJson.getString("to_email"
						));
					}
					if( itemJson.has("to_name")){
						builder.setToName( itemJson.getString("to_name"
						));
					}
					if( itemJson.has("from_email")){
						builder.setFromEmail( itemJson.getString("from_email"
						));
					}
					if( itemJson.has("from_name")){
						builder.setFromName( itemJson.getString("from_name"
						));
					}
					if( itemJson.has("card_type")){
						builder.setCardType( itemJson.getString("card_type"
						));
					}
					if( itemJson.has("send_date")){
						builder.setSendDate( itemJson.getString("send_date"
						));
					}
					if( itemJson.has("delivery_date")){
						builder.setDeliveryDate( itemJson.getString("delivery_date"
						));
					}
					if( itemJson.has("pickup_date")){
						builder.setPickupDate( itemJson.getString("pickup_date"
						));
					}
					if( itemJson.has("details")){
						builder.setDetails( itemJson.getString("details"
						));
					}
					if( itemJson.has("self")){
						builder.setSelf( itemJson.getString("self"
						));
					}
					if( itemJson.has("thumb")){
						builder.setThumb( itemJson.getString("thumb"
						));
					}
					if( itemJson.has("website_pickup_url")){
						builder.setWebsiteUrl( itemJson.getString("website_pickup_url"
						));
					}
					if( itemJson.has("status")){
						builder.setStatus( itemJson.getString("status"
						));
					}
					if( itemJson.has("title")){
						builder.setTitle( itemJson.getString("title"
						));
					}
					if( itemJson.has("mime_type")){
						builder.setMimeType( itemJson.getString("mime_type"
						));
					}
					if( itemJson.has("delivery_method")){
						builder.setDeliveryMethod( itemJson.getString("delivery_method"
						));
					}
					if( itemJson.has("sender_token")){
						builder.setSenderToken( itemJson.getString("sender_token"
						));
					}
					if( itemJson.has("personalizations")){
						builder.setPersonalizations(itemJson.getJSONObject("personalizations"));
					}
					// build runs twice here: one instance is stored, and a second, equal one is
					// built only to produce the log text. Both share the same personalizations
					// object.
					items.add(builder.build());
					Logger.info( "MB: " + builder.build().toString());
				}
			}
		} catch (JSONException e) {
			Logger.printErrorWithThrowable( "Mailbox", "Could not request Mailbox", e);
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * The input must match MM/dd/yyyy HH:mm:ss and is read as EST, while the output pattern
	 * formats in the device's default time zone, so the clock time can shift. When the requested
	 * pattern equals the input pattern, the string is returned untouched without parsing, so even
	 * a malformed value passes through. Otherwise a mismatched input throws ParseException.
	 */
	public String formatDate(String in, String format) throws ParseException {
		if (format.equals("MM/dd/yyyy HH:mm:ss")) {
			return in;
		}
		SimpleDateFormat inFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss");
		inFormat.setTimeZone( TimeZone.getTimeZone( "EST"));
		SimpleDateFormat outFormat = new SimpleDateFormat( format );
		Date date = inFormat.parse( in);
		in = outFormat.format( date );
		return in;
	}


	/**
	 * @return the deliveryDate
	 */
	public String getDeliveryDate() {
		return deliveryDate;
		
	}
	
	/**
	 * Applies formatDate to deliveryDate, so the same pattern rules and ParseException apply.
	 */
	public String formatDeliveryDate(String format) throws ParseException {
		return formatDate( getDeliveryDate(), format);
	}


	/**
	 * @return the deliveryMethod
	 */
	public String getDeliveryMethod() {
		return deliveryMethod;
	}

	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	
	


	/**
	 * @return the personalizations
	 */
	public JSONObject getPersonalizations() {
		return personalizations;
	}


	/**
	 * @return the sendDate
	 */
	public String getSendDate() {
		return sendDate;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the thumb
	 */
	public String getThumb() {
		return thumb;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the toEmail
	 */
	public String getToEmail() {
		return toEmail;
	}

	/**
	 * @return the websiteUrl
	 */
	public String getWebsiteUrl() {
		return websiteUrl;
	}

	@Override
	public String toString() {
		// Shows id, the address and date fields, details, self and personalizations; status,
		// thumb, title and the remaining fields are not included.
		return "\n Outbox {"
			+"\n id: " + Integer.toString((int)getId())
			+"\n toEmail: " + toEmail
			+"\n toName: " + toName
			+"\n fromEmail: " + fromEmail
			+"\n fromName: " + fromName
			+"\n cardType: " + cardType
			+"\n sendDate: " + sendDate
			+"\n deliveryDate: " + deliveryDate
			+"\n pickupDate: " + pickupDate
			+"\n details: " + details
			+"\n self: " + self
			+"\n personalizations : " + personalizations
			+"}";
	}
	
	/**
	 * Writes eighteen strings in a fixed order that the Parcel constructor reads back one for one.
	 * Adding, removing or reordering a field here needs the same change there, or every later
	 * field shifts. id is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( toEmail);
		dest.writeString( toName);
		dest.writeString( fromEmail);
		dest.writeString( fromName);
		dest.writeString( cardType);
		dest.writeString( sendDate);
		dest.writeString( deliveryDate);
		dest.writeString( pickupDate);
		dest.writeString( details);
		dest.writeString( self);
		dest.writeString( status);
		dest.writeString( thumb);
		dest.writeString( websiteUrl);
		dest.writeString( title);
		dest.writeString( mimeType);
		dest.writeString( deliveryMethod);
		// Personalizations travel as JSON text and are parsed again on the reading side.
		dest.writeString( personalizations.toString());
		dest.writeString( senderToken.toString());
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Delegates to the Parcel constructor, which reads the fields in writeToParcel order.
	 */
	public static final Parcelable.Creator<MailboxItem> CREATOR
			= new Parcelable.Creator<MailboxItem>() {
		public MailboxItem createFromParcel(Parcel in) {
			return new MailboxItem(in);
		}

		public MailboxItem[] newArray(int size) {
			return new MailboxItem[size];
		}
	 };
	 
	    
	 /**
	  * Reads the eighteen strings in writeToParcel order; id is not part of the stream, so it
	  * stays 0.
	  */
	 public MailboxItem(Parcel in) {
			toEmail = in.readString();
			toName = in.readString();
			fromEmail = in.readString();
			fromName = in.readString();
			cardType = in.readString();
			sendDate = in.readString();
			deliveryDate = in.readString();
			pickupDate = in.readString();
			details = in.readString();
			self = in.readString();
			status = in.readString();
			thumb = in.readString();
			websiteUrl = in.readString();
			title = in.readString();
			mimeType = in.readString(); 
			deliveryMethod = in.readString();
			// A parse failure is logged and leaves personalizations null, but the string has
			// already been consumed, so senderToken below is still read from the right position.
			try {
				personalizations = new JSONObject(in.readString());
			} catch (JSONException e) {
				Logger.error("Could not create personalizations from JSON "+ e.getMessage());
			}
			senderToken = in.readString();
	 }
	
}
