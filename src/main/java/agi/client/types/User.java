/*
 * Models a user account that is read from JSON and written back to it, with names that can be
 * stored HTML-escaped. The constructors set the unicode-names flag from resources before fromJson
 * runs. fromJson accepts either a wrapper holding "item" and "rels" or a bare item object. toJson
 * always writes the wrapped form. toFormParams builds request fields from the current values and
 * leaves out empty strings, incomplete birth dates and unset notification flags.
 */
package agi.client.types;

import agi.apiclient.R;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import app.model.AddressInfo;
import app.model.JsonModel;
import app.model.UserNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class User extends JsonModel {

	public static enum Type {
		FREE,
		REGISTERED,
		SUBSCRIBER
	}

	public String id;
	public String email;
	public String providerId;
	/**
	 * Starts as FREE, and every fromJson call sets it again.
	 */
	public Type type = Type.FREE;
	public String firstName;
	public String lastName;
	public String password;
	public boolean emailVerified;
	public boolean passwordExpired;
	public AddressInfo billingAddress;
	public int birthDay;
	public int birthMonth;
	/**
	 * fromJson appends to this list without clearing it first, so parsing into the same object
	 * twice repeats entries.
	 */
	public List<String> ownedProducts = new ArrayList<String>();

	public Map<String, String> rels = new HashMap<String, String>();

    /**
     * When true, names are stored HTML-escaped and decoded on read. Setting "Zoë" stores
     * "Zo&#235;", and getFirstName returns "Zoë".
     */
    public Boolean unicodeNames = false;

	public UserNotifications notifications;

	public User() {
		this(null, null);
	}

	public User(Resources resources) {
		this(null, resources);
	}

	public User(JSONObject content, Resources resources) {
        if (resources != null) {
            // Only a non-null Resources can turn unicodeNames on, so the no-argument constructor
            // leaves it false.
            unicodeNames = resources.getBoolean(R.bool.agiclient_config_enable_unicode_names);
        }
		// A null content is parsed as an empty object. That gives null strings, type FREE, zero
		// birth fields and an empty billing address.
		if (content == null) {
			content = new JSONObject();
		}
		fromJson(content);
	}

	public void addOwnedProduct(String productId) {
		ownedProducts.add(productId);
	}

	public AddressInfo getBillingAddress() {
		return billingAddress;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
    if (unicodeNames && firstName != null) {
      // Decodes character entities, so a stored "Zo&#235;" reads back as "Zoë".
      return Html.fromHtml(firstName).toString();
    } else {
      return firstName;
    }
	}

	/**
	 * Accessor method for the full name of the user. If available it returns the first name and
	 * last name concatenated with a whitespace in between; otherwise it returns the first name,
	 * last name or null if both properties are unavailable.
	 *
	 * @return the full name of the user
	 */
	public String getFullName() {
		// Emptiness is tested on the raw stored fields, but the text returned goes through the
		// decoding getters. With first name "Ann" and last name "" the result is "Ann".
		boolean hasFirstName = !TextUtils.isEmpty(firstName);
		boolean hasLastName = !TextUtils.isEmpty(lastName);
		if (hasFirstName && hasLastName) {
			return this.getFirstName() + " " + this.getLastName();
		} else if (hasFirstName) {
			return this.getFirstName();
		} else if (hasLastName) {
			return this.getLastName();
		} else {
			return null;
		}
	}

	public String getLastName() {
    if (unicodeNames && lastName != null) {
      return Html.fromHtml(lastName).toString();
    } else {
      return lastName;
    }
	}

	public List<String> getOwnedProducts() {
		return ownedProducts;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getRel(final String key) {
		return rels.get(key);
	}

	public Type getType() {
		return type;
	}
	
	public Boolean getUnicodeNames() {
	    return unicodeNames;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

    public void fromJson(JSONObject content) {
        JSONObject itemData;
        JSONObject relData;
        // With an "item" key the item data sits under it. Otherwise the object itself is the item.
        // In both cases rels are read from the top level.
        if (content.has("item")) {
            itemData = content.optJSONObject("item");
            relData = content.optJSONObject("rels");
        } else {
            itemData = content;
            relData = content.optJSONObject("rels");
        }

        // Absent keys and JSON nulls stay null rather than "" or "null".
        id = itemData.isNull("id") ? null : itemData.optString("id", null);
        email = itemData.isNull("email") ? null : itemData.optString("email", null);
        providerId = itemData.isNull("provider_id") ? null : itemData.optString("provider_id", null);
        // A missing or null type becomes FREE, and an unrecognised one makes valueOf throw.
        // Locale.ROOT keeps the uppercase mapping independent of the device language.
        type = Type.valueOf((itemData.isNull("type") ? "free" : itemData.optString("type")).toUpperCase(Locale.ROOT));
        firstName = itemData.isNull("first_name") ? null : itemData.optString("first_name", null);
        lastName = itemData.isNull("last_name") ? null : itemData.optString("last_name", null);
        // Missing flags default to false, and missing birth fields to 0.
        emailVerified = itemData.optBoolean("email_verified");
        passwordExpired = itemData.optBoolean("password_expired");
        birthDay = itemData.optInt("birth_day");
        birthMonth = itemData.optInt("birth_month");


        // A billing address object always exists after parsing, which toJson and toFormParams
        // depend on when they call it without a null check.
        JSONObject billingJson = itemData.optJSONObject("billing_address");
        if (billingJson != null) {
            billingAddress = new AddressInfo(billingJson);
        } else {
            billingAddress = new AddressInfo();
        }

        // The hyphenated key "owned-products" is the same one toJson writes.
        JSONArray ownedProductsArr = itemData.optJSONArray("owned-products");
        if (ownedProductsArr != null) {
            int len = ownedProductsArr.length();
            for (int i = 0; i < len; i++) {
                ownedProducts.add(ownedProductsArr.optString(i));
            }
        }

        JSONObject notificationsJson = itemData.optJSONObject("notifications");
        // Built even when the key is absent, so notifications is non-null for toJson and
        // toFormParams.
        notifications = new UserNotifications(notificationsJson);

        // names() returns null for an empty object, which is why it is checked here.
        JSONArray keys = relData != null ? relData.names() : null;
        if(keys != null) {
            for(int i = 0, n = keys.length(); i < n; i++) {
                String key = keys.optString(i);
                // Keys are added or overwritten, and keys already in the map that this JSON lacks
                // are kept.
                rels.put(key, relData.optString(key));
            }
        }
    }
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject item = new JSONObject();
        putValue("item", item, json);

        putString("id", id, item);
        putString("email", email, item);
        // Writes the enum name in upper case, for example "SUBSCRIBER". fromJson reads it back
        // because it upper-cases before valueOf.
        putString("type", type.name(), item);
        putString("first_name", firstName, item);
        putString("last_name", lastName, item);
        putValue("email_verified", emailVerified, item);
        putValue("password_expired", passwordExpired, item);
        putValue("birth_day", birthDay, item);
        putValue("birth_month", birthMonth, item);
        putValue("billing_address", billingAddress.toJson(), item);
        putList("owned-products", ownedProducts, item);
        putString("provider_id", providerId, item);
        putValue("notifications", notifications.toJson(), item);

        // rels sit at the top level beside "item", the layout fromJson reads.
        putMap("rels", rels, json);
        return json;
    }
	/**
	 * An exact, case-sensitive match against the product IDs collected so far.
	 */
	public boolean ownsProduct(String productId) {
		return ownedProducts.contains(productId);
	}

	public void setBillingAddress(AddressInfo billingAddress) {
		this.billingAddress = billingAddress;
	}

	/**
	 * The month comes first, and toFormParams sends the pair only when both values are positive.
	 */
	public void setBirthDate(int month, int day) {
		this.birthMonth = month;
		this.birthDay = day;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
    if (unicodeNames && firstName != null) {
      // Only this setter escapes. fromJson stores the JSON string as it is.
      this.firstName = Html.escapeHtml(firstName);
    } else {
      this.firstName = firstName;
    }
	}

	public void setLastName(String lastName) {
    if (unicodeNames && lastName != null) {
      this.lastName = Html.escapeHtml(lastName);
    } else {
      this.lastName = lastName;
    }
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Names are sent in their stored form, which is escaped when unicodeNames is on, not the
	 * decoded text the getters return.
	 */
	public Map<String, String> toFormParams() {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(email)) {
			params.put("email", email);
		}
		if (!TextUtils.isEmpty(firstName)) {
			params.put("first_name", firstName);
		}
		if (!TextUtils.isEmpty(lastName)) {
			params.put("last_name", lastName);
		}
		if (!TextUtils.isEmpty(password)) {
			params.put("password", password);
		}
		String billingAddr = billingAddress.toString();
		// An address whose string form is "{}" is left out of the request.
		if (!billingAddr.equals("{}")) {
			params.put("billing_address", billingAddr);
		}
		// Both parts must be positive. Month 4 with day 0 sends neither field.
		if (birthDay > 0 && birthMonth > 0) {
			params.put("birth_day", String.valueOf(birthDay));
			params.put("birth_month", String.valueOf(birthMonth));
		}
		// Each notification flag is sent as "true" or "false" only when it is set, and a null flag
		// is omitted.
		Boolean ccSender = notifications.getCcSender();
		if (ccSender != null) {
			params.put("cc_sender", ccSender.toString());
		}
		Boolean replyRequested = notifications.getReplyRequested();
		if (replyRequested != null) {
			params.put("reply_requested", replyRequested.toString());
		}
		Boolean noPickupNotify = notifications.getNoPickupNotify();
		if (noPickupNotify != null) {
			params.put("nopickup_notify", noPickupNotify.toString());
		}
		return params;
	}

}
