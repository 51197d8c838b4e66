/*
 * Holds one contact's names, contact fields, a list of emails and at most one Address per
 * AddressType. A record is built either from a raw name through create or from JSON through
 * fromJson, and is written back through toJsonObject. fromJson accepts an object optionally
 * wrapped under "item" and decodes HTML entities in the name fields. It fills addresses first from
 * an "addresses" array, then from top-level keys named after AddressType constants. The nested
 * Address class parses and writes a single address, and its JSON plus a "type" key is the element
 * form that fromJson reads back from "addresses".
 */
package agi.contacts;

import agi.contacts.ContactRecord.Address.AddressType;

import android.text.Html;
import android.text.Spanned;

import app.util2.Logger;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRecord {
    /**
     * These string fields default to "", so a key absent from the JSON leaves an empty string;
     * getDisplayName treats an empty nickName as missing.
     */
    public String firstName = "";
    public String lastName = "";
    public String nickName = "";
    public String email = "";
    public String phone = "";
    public String facebook = "";

    public String details = "";
    /**
     * Kept apart from the single email field; addEmail and addEmails append without checking for
     * duplicates.
     */
    public ArrayList<String> emails = new ArrayList<String>();

    /**
     * Splits the trimmed name at the first space into first and last name. For example, "  Mary
     * Ann Smith " gives firstName "Mary", lastName "Ann Smith" and nickName "Mary Ann Smith". A
     * null name leaves all three as "", and details is stored as given, null included.
     */
    public static ContactRecord create(final String name, String description) {
        ContactRecord record = new ContactRecord();
        if (name != null) {
            final String trimmed = name.trim();
            if (trimmed.contains(" ")) {
                final String[] split = trimmed.split(" ");
                record.firstName = split[0];

                // Every piece after the first is rejoined with single spaces, so multi-word
                // surnames stay whole.
                String[] lastNamePieces = Arrays.copyOfRange(split, 1, split.length);

                record.lastName = Joiner.on(" ").join(lastNamePieces);
            } else {
                record.firstName = trimmed;
            }

            // nickName always gets the full trimmed name here, so getDisplayName returns the whole
            // name rather than composing it from first and last.
            record.nickName = trimmed;
        }

        record.details = description;

        return record;
    }

    public static ContactRecord fromJson(final String jsonString) {
        ContactRecord record = new ContactRecord();

        try {
            JSONObject contact = new JSONObject(jsonString);

            // Some payloads nest the contact under "item"; unwrapping first lets both shapes parse
            // the same way.
            if(contact.has("item"))
                contact = contact.getJSONObject("item");

            if (contact.has("id"))
                contact.getLong("id");

            if (contact.has("first_name") && !contact.isNull("first_name"))
                // shove it through html to remove entities
                record.firstName = Html.fromHtml(contact.getString("first_name")).toString();
            if (contact.has("last_name") && !contact.isNull("last_name"))
                record.lastName = Html.fromHtml(contact.getString("last_name")).toString();
            // Unlike the name fields, these values are copied as given, without entity decoding.
            if (contact.has("email"))
                record.email = contact.getString("email").toString();
            if (contact.has("facebook"))
                record.facebook = contact.getString("facebook").toString();
            if (contact.has("phone"))
                record.phone = contact.getString("phone").toString();
            if (contact.has("details"))
                record.details = contact.getString("details").toString();
            if (contact.has("nick_name")) {
                final String nickName = contact.getString("nick_name");

                // The nickname is skipped when it is empty, the literal text "null", or begins
                // with "ADDRID ="; nickName then keeps its "" default.
                if (!"".equals(nickName) && !"null".equals(nickName) && !nickName.startsWith("ADDRID =")) {
                    final Spanned content = Html.fromHtml(nickName);
                    String value = content.toString();
                    record.nickName = value;
                }
            }

            if (contact.has("emails")) {
                JSONArray emails = contact.getJSONArray("emails");
                for (int i = 0; i < emails.length(); i++) {
                    record.addEmail(emails.getString(i));
                }
            }

            if (contact.has("addresses")) {
                JSONArray addresses = contact.getJSONArray("addresses");
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = addresses.getJSONObject(i);

                    // Used when "type" is missing or unknown. For example, a missing key makes
                    // optString return "", valueOf("") throws, and the default stays. valueOf is
                    // case-sensitive, so "home_address" also falls back.
                    AddressType addressType = AddressType.DESTINATION_ADDRESS;

                    try {
                        addressType = AddressType.valueOf(address.optString("type"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing, unknown address type from JSON. Default to one already set
                    }

                    // The EnumMap holds one address per type, so a later array entry with the same
                    // type replaces an earlier one.
                    record.putAddress(addressType, Address.fromJson(address));
                }
            }

            if (contact.has("birthday")) {
                JSONObject bday = contact.optJSONObject("birthday");
                if (bday != null) {
                    bday.optInt("month_start");
                    bday.optInt("year_start");
                    bday.optInt("day_start");
                    bday.optString("status");
                    bday.optLong("id");
                    bday.optBoolean("day_before_reminder");
                    bday.optBoolean("week_before_reminder");
                }
            }

            if (contact.has("anniversary")) {
                JSONObject anni = contact.optJSONObject("anniversary");
                if (anni != null) {
                    anni.optInt("month_start");
                    anni.optInt("year_start");
                    anni.optInt("day_start");
                    anni.optString("status");
                    anni.optLong("id");
                    anni.optBoolean("day_before_reminder");
                    anni.optBoolean("week_before_reminder");
                }
            }

            // Runs after the "addresses" array, so a top-level key such as "HOME_ADDRESS"
            // overrides an array entry of the same type. Its value is parsed as a JSON string, and
            // a malformed string still stores an empty Address, because fromJsonString returns one
            // instead of failing.
            for (AddressType addressType : AddressType.values()) {
                if (contact.has(addressType.name())) {
                    final Address address = Address.fromJsonString(contact.getString(addressType.name()));
                    record.putAddress(addressType, address);
                }
            }
        } catch (JSONException e) {
            // Any JSON error stops parsing at that point. Fields already set are kept, so the
            // caller gets a partial record rather than null.
            Logger.error(String.format("Could not deserialize JSONString: %s", e.getMessage()));
        }

        return record;
    }

    /**
     * Iteration follows the declaration order of AddressType, which sets the order of the
     * "addresses" array written by toJsonObject.
     */
    public final EnumMap<AddressType, Address> addresses = new EnumMap<AddressType, Address>(AddressType.class);

    public void putAddress(AddressType addressType, Address address) {
        addresses.put(addressType, address);
    }

    public void addEmail(String email) {
        emails.add(email);
    }

    public void addEmails(List<String> emails) {
        this.emails.addAll(emails);
    }

    /**
     * Returns null when no address is stored for the type.
     */
    public Address getAddress(AddressType type) {
        if (addresses.containsKey(type)) {
            return addresses.get(type);
        } else {
            return null;
        }

    }

    /**
     * Returns the live map, so changes made through it change this record.
     */
    public EnumMap<AddressType, Address> getAddresses() {
        return addresses;
    }

    /**
     * Helper method to access the name of the contact. Prioritizes nickName if there.
     */
    public String getDisplayName() {
        // When nickName is empty the name is composed. Because the fields default to "", the space
        // is still appended: firstName "Ann" with lastName "" gives "Ann ".
        if (!"".equals(nickName)) {
            return nickName;
        } else {
            final StringBuilder names = new StringBuilder();

            if (firstName != null) {
                names.append(firstName);
            }

            if (lastName != null) {
                if (firstName != null) {
                    names.append(" ");
                }
                names.append(lastName);
            }

            return names.toString();
        }
    }

    /**
     * Writes what fromJson reads: the display name as nick_name, emails as strings, addresses as
     * an array of objects with their type. details is not written.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            // Writing the display name means a contact with no nickName gets its composed first
            // and last name stored as nick_name, and fromJson later reads that into nickName.
            json.put("nick_name", getDisplayName());

            json.put("email", email);
            json.put("phone", phone);
            json.put("facebook", facebook);
            JSONArray emailsArray = new JSONArray();
            for (final String email : emails) {
                emailsArray.put(email);
            }
            json.put("emails", emailsArray);

            JSONArray addresses = new JSONArray();
            for (Map.Entry<AddressType, Address> entry: getAddresses().entrySet()) {
                // put returns the same object, so each array element is the address's own JSON
                // plus a "type" key holding the constant name that fromJson passes to valueOf.
                addresses.put(entry.getValue().toJsonObject().put("type", entry.getKey().name()));
            }
            json.put("addresses", addresses);
        } catch (JSONException e) {
            // A JSON error here stops the remaining puts, and the partly filled object is still
            // returned.
            Logger.error(String.format("Error converting address to JSONString: %s", e.getMessage()));
        }
        return json;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    public static class Address {
        public String label = "";
        public String primary = "";

        public String address1 = "";
        public String address2 = "";
        public String address3 = "";
        public String city = "";
        public String state = "";
        public String verification = "";
        public String verified = "";

        public String firstName = "";
        public String lastName = "";
        public String displayName = "";
        public String zip = "";
        public String country = "";

        /**
         * Keys that are absent leave the "" defaults. For the three address lines, the long key
         * ("address_1") wins over the short one ("addr1") when both are present.
         */
        public static Address fromJson(JSONObject addr) throws JSONException {
            Address address = new Address();
            if (addr.has("address_1"))
                address.address1 = addr.getString("address_1");
            else if (addr.has("addr1"))
                address.address1 = addr.getString("addr1");
            if (addr.has("address_2"))
                address.address2 = addr.getString("address_2");
            else if (addr.has("addr2"))
                address.address2 = addr.getString("addr2");
            if (addr.has("address_3"))
                address.address3 = addr.getString("address_3");
            else if (addr.has("addr3"))
                address.address3 = addr.getString("addr3");
            if (addr.has("city"))
                address.city = addr.getString("city");
            if (addr.has("state"))
                address.state = addr.getString("state");
            if (addr.has("verification"))
                address.verification = addr.getString("verification");
            if (addr.has("zip"))
                address.zip = addr.getString("zip");
            if (addr.has("country"))
                address.country = addr.getString("country");
            if (addr.has("primary"))
                address.primary = addr.getString("primary");
            if (addr.has("display_name"))
                address.displayName = addr.getString("display_name");
            if (addr.has("first_name"))
                address.firstName = addr.getString("first_name");
            if (addr.has("last_name"))
                address.lastName = addr.getString("last_name");
            if (addr.has("label"))
                address.label = addr.getString("label");
            return address;
        }

        public static Address fromJsonString(final String jsonString) {
            try {
                final JSONObject addr = new JSONObject(jsonString);
                return fromJson(addr);
            } catch (JSONException e) {
                Logger.error(String.format("Could not deserialize JSONString: %s", e.getMessage()));
                return new Address();
            }
        }

        /**
         * zip is written under both "zip" and "postal_code", and displayName under both
         * "display_name" and "name". fromJson reads back only zip and display_name, and does not
         * read verified.
         */
        public JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("address_1", address1);
                json.put("address_2", address2);
                json.put("address_3", address3);
                json.put("city", city);
                json.put("country", country);
                json.put("display_name", displayName);
                json.put("first_name", firstName);
                json.put("label", label);
                json.put("last_name", lastName);
                json.put("name", displayName);
                json.put("postal_code", zip);
                json.put("primary", primary);
                json.put("state", state);
                json.put("verification", verification);
                json.put("verified", verified);
                json.put("zip", zip);
            } catch (JSONException e) {
                Logger.error(String.format("Error converting address to JSONString: %s", e.getMessage()));
            }
            return json;
        }

        public String toJsonString() {
            return toJsonObject().toString();
        }

        /**
         * The constant names are the JSON text, used as the "type" value, as valueOf input and as
         * top-level keys, so renaming a constant changes what fromJson accepts.
         */
        public enum AddressType {
            HOME_ADDRESS,
            WORK_ADDRESS,
            OTHER_ADDRESS,
            BILLING_ADDRESS,
            RETURN_ADDRESS,
            DESTINATION_ADDRESS,
        }
    }
}
